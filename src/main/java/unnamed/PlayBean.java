/*
 * Holds one video's playback settings: the url passed to the constructor, an id, a title, and
 * flags for live, vertical, autoplay, muted and disable-complete playback. Every field except the
 * url starts as null or false.
 */
package unnamed;

/** A video to play: its address, title and cover, and how it is played. */
public class PlayBean {
    private String id;
    private String url;
    private String title;
    private String cover;
    private boolean live;
    private boolean vertical;
    private boolean splash;
    private boolean disableComplete;
    private boolean autoPlay;
    private boolean muted;

    /**
     * The url is the only required value. Because it has no setter, the url a bean is built with
     * is the one it keeps.
     */
    public PlayBean(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only the constructor assigns the url, so this returns the same value for the whole life of
     * the bean.
     */
    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isSplash() {
        return splash;
    }

    public boolean isDisableComplete() {
        return disableComplete;
    }

    public void setDisableComplete(boolean disableComplete) {
        this.disableComplete = disableComplete;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
