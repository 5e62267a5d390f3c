package com.obneno.kaoba.download;

import android.support.v4.content.FileProvider;

/**
 * 向安装器和相机提供文件 (com.obneno.kaoba.provider)
 */
public class MyProvider extends FileProvider {
}
