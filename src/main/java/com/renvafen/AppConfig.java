/*
 * Shared constants: relative directories for pictures, recordings, cache and temporary files, plus
 * the file provider authority.
 */
package com.renvafen;

public interface AppConfig {
    String PICTURE_DIR = "tongchengjiujiao/picture";
    String RECORD_DIR = "tongchengjiujiao/record";
    String CACHE_DIR = "tongchengjiujiao/cache";
    String TEMP_DIR = "tongchengjiujiao/temp";

    String FILE_PROVIDER = "com.solrarix.mall.liquor.fileProvider";
}
