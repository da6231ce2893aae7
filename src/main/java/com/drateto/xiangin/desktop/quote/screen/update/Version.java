/*
 * Supplies the version string and a release date read lazily from the config JSON that the updater
 * saves in the app root. getReleaseDate caches the result of initReleaseDate on its first call.
 * The file's date entry is used when present; the default date is returned when the file is
 * absent, lacks the entry, or cannot be read.
 */
package com.drateto.xiangin.desktop.quote.screen.update;

import com.drateto.xiangin.desktop.quote.AppUtils;
import com.drateto.ymf.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version {
    public static final String VERSION = "v0.8b";
    private final static String DEFAULT_RELEASE_DATE = "2017-02-04";

    private static String releaseDate;

    private Version() {
    }


    /**
     * 获取发布日期
     */
    public static String getReleaseDate() {
        if (releaseDate == null) {
            releaseDate = initReleaseDate(DEFAULT_RELEASE_DATE);
        }
        return releaseDate;
    }

    private static String initReleaseDate(String defaultReleaseDate) {
        String configPath = AppUtils.getRootPath(UpdatePresenter.KEY_CHECK_CONFIG);
        //配置文件存在
        File file = new File(configPath);
        if (file.exists()) {
            // The file's lines are joined without separators before JSON parsing.
            try (BufferedReader reader = new BufferedReader(new FileReader(configPath))) {
                //配置文件有date
                String config = reader.lines().collect(Collectors.joining());
                Map<String, Object> configMap = Tools.json.toMap(config);
                if (configMap.containsKey("date")) {
                    return Tools.string.nullif((String) configMap.get("date"), DEFAULT_RELEASE_DATE);
                }
            } catch (IOException e) {
                Logger logger = LoggerFactory.getLogger(Version.class);
                // Read errors are only logged, and the method then returns the default date.
                logger.error(e.getMessage(), e);
            }
        }
        return defaultReleaseDate;

    }

}
