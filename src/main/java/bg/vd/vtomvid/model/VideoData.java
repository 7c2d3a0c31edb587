package bg.vd.vtomvid.model;

import java.util.ArrayList;

/**
 * One folder that holds videos: its name and its video paths.
 */
public class VideoData {
    private String str_folder;
    private ArrayList<String> al_imagepath;

    public VideoData(String str_folder, ArrayList<String> al_imagepath) {
        this.str_folder = str_folder;
        this.al_imagepath = al_imagepath;
    }

    public String getStr_folder() {
        return str_folder;
    }

    public ArrayList<String> getAl_imagepath() {
        return al_imagepath;
    }
}
