/*
 * Thin static entry point that forwards error logging unchanged to the shared report utility.
 */
package com.veldelin.utils;

/**
 * 错误日志
 */
public class WriteLogs {

    /**
     * 在日志文件末尾追加一行带时间的错误信息，由 ReportWordDocxUtil.writeErrLog 写入
     */
    public static void writeErrLog(String logFilePath, String errMsg) {
        ReportWordDocxUtil.writeErrLog(logFilePath, errMsg);
    }
}
