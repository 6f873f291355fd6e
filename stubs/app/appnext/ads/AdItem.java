package app.appnext.ads;

/**
 * Stand-in for the ad SDK (not rebuilt here): one ad of an ad server's response.
 */
public class AdItem {

    private final String title, description, imageUrl, iconUrl, clickUrl, trackUrl, packageName;
    private long loadTime;

    public AdItem(String title, String description, String imageUrl, String iconUrl, String clickUrl,
                  String trackUrl, String packageName) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.clickUrl = clickUrl;
        this.trackUrl = trackUrl;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }
}
