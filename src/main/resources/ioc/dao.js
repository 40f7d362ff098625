var ioc = {
    conf : {
        type : "org.nutz.ioc.impl.PropertiesProxy",
        fields : {
            paths : ["db.properties"]
        }
    },
    dataSource : {
        type : "org.mariadb.jdbc.MariaDbPoolDataSource",
        fields : {
            url : {el : "sys.getProperty('db.url', $conf.get('db.url'))"},
            user : {java : "$conf.get('db.username')"},
            password : {java : "$conf.get('db.password')"}
        },
        events : {
            depose : "close"
        }
    },
    dao : {
        type : "org.nutz.dao.impl.NutDao",
        args : [{refer : "dataSource"}]
    }
};
