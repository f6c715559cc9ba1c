package com.garvabex.update;

public enum UpdateSettingsName {  
   UPDATE_LAST_TIME, //最后一次更新时间
   UPDATE_VERSION_URL_GPRS,  //广域网升级服务配置文件URL
   UPDATE_VERSION_URL_LOCAL, //局域网升级服务配置文件URL
   UPDATE_VERSION_FILE,      //升级版本配置文件URL
   BACKUP_PATH_SOURCE,       //备份数据源位置
   BACKUP_PATH_DEST,         //备份数据存放位置
   RECOVERY_DATA,            //是否需要恢复数据
   RECOVERYED,               //是否完成数据恢复
   EXTEND                    //是否完成表空间部分更新
}
