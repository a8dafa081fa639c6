/*
 * Lists the SDK error codes, each with a text description, in three groups: no error, runtime
 * config and app shelf. Each group's codes are its base code plus a small offset, and the base is
 * the core base plus a fixed step. A constant can read getCode of a base only when that base is
 * declared above it, so the order of the list matters.
 */
package com.privotec.publishingsdk.core;

public enum PublishingSDKErrors {

    PSDK_NO_ERROR                      (0                                                           , "publishing sdk core, no error"),
    /**
     * 0x1000000 (16777216) is the core base. Every code except PSDK_NO_ERROR (0) is built on top
     * of it.
     */
    PSDK_CORE_BASE_ERROR               (0x1000000                                                   , "publishing sdk core, base error"),

    /**
     * The runtime config base is 0x1000100. Its codes run from +0 to +10, so they end at
     * 0x100010A, below the app shelf base.
     */
    PSDK_RUNTIME_CONFIG_BASE_ERROR     (PSDK_CORE_BASE_ERROR.getCode() + 0x100                      , "publishing sdk runtime config, base error"),
    /**
     * The unknown error reuses the base value, so a lookup by code cannot tell
     * PSDK_RUNTIME_CONFIG_UKNOWN_ERROR from PSDK_RUNTIME_CONFIG_BASE_ERROR.
     */
    PSDK_RUNTIME_CONFIG_UKNOWN_ERROR   (PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode()                    , "unknown exception caught"),
    PSDK_RUNTIME_CONFIG_NOT_INITIALIZED_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 1         , "RuntimeConfig class wasn't initialize"),
    PSDK_RUNTIME_CONFIG_DETECTING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 2                , "RuntimeConfig call to runConfig() not allowed whilst in 'detecting' state"),
    PSDK_RUNTIME_CONFIG_DOWNLOADING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 3              , "RuntimeConfig call to runConfig() not allowed whilst in 'downloading' state"),
    PSDK_RUNTIME_CONFIG_INSTALLING_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 4               , "RuntimeConfig call to runConfig() not allowed whilst in 'installing' state"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_READ_LOCAL_VERSION_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 5, "RuntimeConfig failed to read the current installed gld version"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 6, "RuntimeConfig failed to download the configuration file gld.json"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 7, "RuntimeConfig failed to parse the configuration file gld.json"),
    PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 8, "RuntimeConfig the configuration file gld.json is missing key"),
    /**
     * Worked example: 0x1000100 + 9 = 0x1000109.
     */
    PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 9, "RuntimeConfig failed to download bundle zip file"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR(PSDK_RUNTIME_CONFIG_BASE_ERROR.getCode() + 10, "RuntimeConfig failed to unzip bundle zip file"),

    /**
     * The app shelf base is 0x1000120, 0x20 above the runtime config base. That leaves room for
     * offsets up to +31 in the runtime config group before the two ranges would meet.
     */
    PSDK_APPSHELF_BASE_ERROR       (PSDK_CORE_BASE_ERROR.getCode() + 0x120                          , "publishing sdk appshelf, base error"),
    /**
     * As in the runtime config group, the unknown error has the same code as its base.
     */
    PSDK_APPSHELF_UKNOWN_ERROR     (PSDK_APPSHELF_BASE_ERROR.getCode()                              , "unknown exception caught"),
    PSDK_APPSHELF_PROCESSING_ERROR (PSDK_APPSHELF_BASE_ERROR.getCode() + 1                          , "AppShelf still processing previous request"),
    PSDK_APPSHELF_FAILED_TO_GET_CONFIGURATION_URLS_FROM_SERVER_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 2, "AppShelf failed to get configuration urls from the server"),
    PSDK_APPSHELF_FAILED_TO_GET_CONFIG_FOR_CONFIGURATION_URLS_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 3, "AppShelf failed to get configuration for given configuration urls from the server"),
    PSDK_APPSHELF_FAILED_PARSE_CONFIGURATION_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 4          , "AppShelf failed parse json configuration for given configuration urls from the server"),
    PSDK_APPSHELF_FAILED_PARSE_LOCAL_CONFIGURATION_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 5, "AppShelf failed parse local json configuration file (content.json)"),
    PSDK_APPSHELF_MANDATORY_CONFIGURATION_MISSING_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 6     , "AppShelf failed, mandatory paramters in missing fron configuration for given configuration urls"),
    PSDK_APPSHELF_FAILED_TO_DOWNLOAD_SKIN_URL_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 7          , "AppShelf failed to download the layout files for given configuration urls"),
    PSDK_APPSHELF_FAILED_TO_UNZIP_LAYOUT_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 8          , "AppShelf failed to unzip layout file"),
    PSDK_APPSHELF_CONFIGURATION_NUM_OF_APPS_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 9            , "AppShelf failed, less application resources available then the value of numOfApps"),
    PSDK_APPSHELF_FAILED_TO_DOWNLOAD_THUMBNAIL(PSDK_APPSHELF_BASE_ERROR.getCode() + 10              , "AppShelf failed to download thumbnail file"),
    PSDK_APPSHELF_THUMBNAIL_CRC_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 11                       , "AppShelf crc check for thumbnail was failed"),
    PSDK_APPSHELF_FAILED_TO_SAVE_CONFIG_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 12          , "AppShelf failed to save configuration file"),
    PSDK_APPSHELF_LOCATION_IS_NOT_READ_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 13                , "AppShelf can't be display for the requested location, since it is not ready yet."),
    PSDK_APPSHELF_FAILED_TO_READ_LOCAL_CONFIG_FILE_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 14    , "AppShelf failed to read current content.json file"),
    /**
     * This is the last offset in use, +15, which gives 0x100012F.
     */
    PSDK_APPSHELF_FAILED_TO_DOWNLOAD_ADDITIONAL_RESOURCES_ERROR(PSDK_APPSHELF_BASE_ERROR.getCode() + 15, "AppShelf failed to download additional resources");

    /**
     * Both fields are set only by the constructor, once for each constant.
     */
    private int code = 0;
    private String description = "";

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The enum constructor runs for each constant in declaration order during class
     * initialization.
     */
    PublishingSDKErrors(int errCode, String desc) {
        code = errCode;
        description = desc;
    }
}
