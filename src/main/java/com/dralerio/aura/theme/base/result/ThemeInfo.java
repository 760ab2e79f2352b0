/*
 * Serializable record of one theme from a list response, filled through setters, plus a static
 * helper that turns a raw download count into a rounded display label. Most fields have only
 * setters here; title, package name, icon URL, rating and position also have getters.
 */
package com.dralerio.aura.theme.base.result;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class ThemeInfo implements Serializable {

    private String title;
    private String description;
    private String packageName;
    private String detailsUrl;
    private String version;
    private String iconUrl;                 // 主题icon
    private String previewUrl;
    private int downloadCount;               // 下载量
    private String fileSize;
    private long timestamp;                  // 时间戳
    private String screenshotUrl;
    private String author;
    private int popularity = 0;
    private int rating;
    /**
     * A value of -1 means no position has been assigned yet through setPosition.
     */
    private int position = -1;
    private int priority = 0;
    private String bannerUrl = null;
    private String thumbnailUrl = null;
    private String shareUrl = null;
    private List<String> tags;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRating() {
        return rating;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Counts under 200, including zero and negatives, all read "100+". Larger counts are cut down
     * to a multiple of 100 by integer division before formatting, so 12,345 becomes 12300 and
     * prints as "12,300+", and 250 prints as "200+".
     */
    public static String formatDownloadCount(int downloadCount) {
        String result;
        if (downloadCount < 200) {
            result = "100+";
        } else {
            downloadCount = downloadCount / 100 * 100;
            // The comma in the pattern is a grouping placeholder, so the printed separator follows
            // the default locale.
            result = new DecimalFormat("#,###").format(downloadCount) + "+";
        }
        return result;
    }

}
