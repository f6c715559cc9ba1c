/*
 * Holds shared string constants: intent action names for the update service and for download,
 * backup, restore, install and database-upgrade progress, names of intent extras, and message
 * values.
 */
package com.garvabex.update.util;

/**
 * 该类为常用常量的声明 功能：提供常用字符串、action等声明和存放
 * 
 * 
 */
public class ConstResources {

    /**
     * Each action string starts with the package name, which keeps these actions apart from those
     * of other apps.
     */
    public final static String INTENT_ACTION_SERVICE = "com.garvabex.update.SERVICE";
    public final static String INTENT_ACTION_DOWNLOAD_PROGRESS = "com.garvabex.update.DOWNLOAD_PROGRESS";
    public final static String INTENT_ACTION_BACKUP_PROGRESS = "com.garvabex.update.BACKUP_PROGRESS";
    public final static String INTENT_ACTION_RESTORE_PROGRESS = "com.garvabex.update.RESTORE_PROGRESS";
    public final static String INTENT_ACTION_INSTALL_PROGRESS = "com.garvabex.update.INSTALL_PROGRESS";
    public final static String INTENT_ACTION_UPGRADE_DATABASE_PROGRESS = "com.garvabex.update.UPGRADE_DATABASE_PROGRESS";

    public static final String ACTION_STRING_RECOVERY = "Recovery";
    public static final String ACTION_STRING_MANUAL_UPDATE = "MANUAL_UPDATE";
    /**
     * Names of intent extras; the value of each constant is the literal key text.
     */
    public static final String INTENT_STRING_IGNORENETTOAST = "IgnoreNetToast";
    public static final String INTENT_STRING_ACTION = "Action";
    public static final String INTENT_INT_LAYOUT_ID = "IntLayoutId";
    public static final String INTENT_STRING_MESSAGE = "Message";
    public static final String INTENT_STRING_PACKAGE_NAME = "PackageName";
    public static final String INTENT_INT_FORCE_UPDATE = "IntForceUpdate";
    /**
     * Message values naming a network failure, an already-newest version and a general error.
     */
    public static final String MESSAGE_NETWORK_ERROR = "NETWORK_ERROR";
    public static final String MESSAGE_NEWEST = "NEWEST";
    public static final String MESSAGE_EMPTY = "";
    public static final String MESSAGE_ERROR = "ERROR";
    public static final String IS_CLICK = "isClick";
}
