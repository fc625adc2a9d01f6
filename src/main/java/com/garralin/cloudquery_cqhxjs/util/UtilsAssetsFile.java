package com.garralin.cloudquery_cqhxjs.util;

/**
 * 资源文件导出：同 tdtlibrary 的 UtilsAssetsFile
 */
public class UtilsAssetsFile extends garralin.tdtlibrary.util.UtilsAssetsFile {
}
