/*
 * Holds the chosen pictures and the server ids recorded for them, and asks the view to redraw
 * after each add or remove. Ids live in a separate list of one-entry maps keyed by original path,
 * and a map is only added while its path is among the pictures.
 */
package com.eltelix.edu.parent.homework.addpicture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddPicturePresenter implements AddPictureContract.Presenter {
    private AddPictureContract.View mView;
    private List<ImageItem> pictures;
    private List<Map<String, String>> pictureIds;

    public AddPicturePresenter(AddPictureContract.View mView) {
        this.mView = mView;
        // Registers itself on the view during construction, so creating the presenter is what
        // connects the view to it.
        this.mView.setPresenter(this);
        pictures = new ArrayList<>();
        pictureIds = new ArrayList<>();
    }

    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Override
    public void addPictures(List<ImageItem> picturePaths) {
        pictures.addAll(picturePaths);
        mView.showPictures();
    }

    @Override
    public void addPictureIds(Map<String, String> map) {
        for (ImageItem pic : pictures) {
            if (map.containsKey(pic.getPath())) {
                // Map equality compares entries, so the same path-to-id pair is stored only once,
                // while a different id for the same path is still added.
                if (!pictureIds.contains(map)) {
                    pictureIds.add(map);
                }
                break;
            }
        }
    }

    @Override
    public void removePictureId(String path) {
        for (Map<String, String> picId : pictureIds) {
            if (picId.containsKey(path)) {
                pictureIds.remove(picId);
                // Stops right after the removal, because continuing a for-each over a list that
                // was just modified would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void removePicture(ImageItem item) {
        pictures.remove(item);
        mView.showPictures();
    }

    @Override
    public void clear() {
        // Clears only the pictures; recorded ids remain and no redraw is requested.
        pictures.clear();
    }

    @Override
    public List<ImageItem> getPictures() {
        // Returns the live list, so callers share it and see later changes.
        return pictures;
    }

    @Override
    public List<Map<String, String>> getPictureIds() {
        return pictureIds;
    }


    @Override
    public void start() {

    }
}
