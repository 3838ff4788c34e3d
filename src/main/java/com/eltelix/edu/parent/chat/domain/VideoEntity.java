/*
 * Plain data holder for one video, with only public fields and no logic.
 */
package com.eltelix.edu.parent.chat.domain;

public class VideoEntity {

    public int ID;
    public String title;
    public int duration;
    public String filePath;
    public int size;

}
