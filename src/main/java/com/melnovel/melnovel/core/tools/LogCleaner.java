package com.melnovel.melnovel.core.tools;

import android.content.Context;

import com.melnovel.melnovel.Melnovel;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 日志清理工具类
public final class LogCleaner {

    public static int count;
    public static int level;

    static {
        // The cleanup runs once, on first use of the class, so Melnovel's context must already be set
        // by then.
        new LogCleaner();
    }

    public LogCleaner() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Context context = Melnovel.getSingle().getContext();
        String currentDate = dateFormat.format(new Date());

        // 获取应用的日志存储目录
        File logDir = new File(context.getFilesDir(), "logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // 遍历日志目录中的所有文件
        File[] logFiles = logDir.listFiles();
        if (logFiles != null) {
            for (File logFile : logFiles) {
                // 文件名中不包含今天的日期则删除该文件
                if (!logFile.getName().contains(currentDate)) {
                    logFile.delete();
                }
            }
        }
    }
}
