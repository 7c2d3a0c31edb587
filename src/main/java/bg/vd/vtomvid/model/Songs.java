package bg.vd.vtomvid.model;

/**
 * One audio file: its shown title and its path.
 */
public class Songs {
    private String title;
    private String path;

    public Songs(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
