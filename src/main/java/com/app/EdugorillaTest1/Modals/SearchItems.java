package com.app.EdugorillaTest1.Modals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One exam found by the exam search: name, url ("/<exam>-tests/<L2 id>") and image. */
public class SearchItems {
    private String name;
    private String url;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Adds the exams of a list as the server gives them ({name, url, image_url}), in order. */
    public static void addAll(JSONArray exams, List<SearchItems> to) throws JSONException {
        for (int i = 0; i < exams.length(); i++) {
            JSONObject exam = exams.getJSONObject(i);
            SearchItems item = new SearchItems();
            item.setName(exam.getString("name"));
            item.setUrl(exam.getString("url"));
            item.setImageUrl(exam.getString("image_url"));
            to.add(item);
        }
    }
}
