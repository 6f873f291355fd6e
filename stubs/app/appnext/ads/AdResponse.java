package app.appnext.ads;

import java.util.List;

/**
 * Stand-in for the ad SDK (not rebuilt here): an ad server's response: its status and its ads.
 */
public class AdResponse {

    private final String status;
    private final List<AdItem> items;

    public AdResponse(String status, List<AdItem> items) {
        this.status = status;
        this.items = items;
    }

    public String getStatus() {
        return status;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public AdItem getItem(int index) {
        return items.get(index);
    }
}
