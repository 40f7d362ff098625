/* 默认动作链, 去掉 NutShiroProcessor: 权限由主模块的 ShiroActionFilter 检查, 无权限答 403 */
{"default" : {
	"ps" : ["org.nutz.mvc.impl.processor.UpdateRequestAttributesProcessor", "org.nutz.mvc.impl.processor.EncodingProcessor",
		"org.nutz.mvc.impl.processor.ModuleProcessor", "org.nutz.mvc.impl.processor.ActionFiltersProcessor",
		"org.nutz.mvc.impl.processor.AdaptorProcessor", "org.nutz.mvc.impl.processor.MethodInvokeProcessor",
		"org.nutz.mvc.impl.processor.ViewProcessor"],
	"error" : "org.nutz.mvc.impl.processor.FailProcessor"
}}
