/*
 * Wraps the return of each method marked @ViReturn: makeIt hands the same stateless interceptor to
 * every such method, and filter lets the call run, then replaces any value that is not a Result
 * with a success Result carrying it as data.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.Method;
import java.util.List;

import org.nutz.aop.InterceptorChain;
import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 为带 @ViReturn 的方法织入返回值包装
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAop extends SimpleAopMaker<ViReturn> implements MethodInterceptor {

    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return List.of(this);
    }

    public void filter(InterceptorChain chain) throws Throwable {
        // The call must finish first so getReturn holds the action's value; an exception it throws
        // passes through unwrapped.
        chain.doChain();
        if (!(chain.getReturn() instanceof Result)) {
            chain.setReturnValue(Result.success().addData(chain.getReturn()));
        }
    }
}
