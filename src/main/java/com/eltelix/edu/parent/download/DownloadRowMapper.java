/*
 * Turns the current row of a download-record cursor into a DownloadBean. It looks up each column
 * by name, reads the value with the matching type and passes it to the bean's setter. It reads
 * only the row the cursor already points at and never moves the cursor, so the caller must
 * position it first.
 */
package com.eltelix.edu.parent.download;

import android.database.Cursor;

import com.eltelix.edu.parent.db.DataBaseHelper;
import com.eltelix.edu.parent.db.SQLiteTemplate;

/**
 * 将下载记录的一行映射为 DownloadBean
 */
public class DownloadRowMapper implements SQLiteTemplate.RowMapper<DownloadBean> {
    @Override
    public DownloadBean mapRow(Cursor rs, int rowNum) {
        // These eleven lookups use getColumnIndex, which returns -1 for a column missing from the
        // query instead of failing here. Two of the names come from DataBaseHelper constants
        // rather than literals.
        int id_column = rs.getColumnIndex("_id");
        int resourceId_column = rs.getColumnIndex("resId");
        int downloadUrl_column = rs.getColumnIndex("downloadUrl");
        int status_column = rs.getColumnIndex("status");
        int bigThumbId_column = rs.getColumnIndex(DataBaseHelper.ResouceInfoCloums.BIGTHUMB_ID);
        int filename_column = rs.getColumnIndex("fileName");
        int fileSize_column = rs.getColumnIndex("fileSize");
        int localPath_column = rs.getColumnIndex("localPath");
        int progress_column = rs.getColumnIndex("downloadProgress");
        int downloadperSize_column = rs.getColumnIndex(DataBaseHelper.ResouceInfoCloums.downloadPerSize);
        int downloadTime_column = rs.getColumnIndex("downloadTime");

        // The id, status and progress are read as ints and the sizes as longs; downloadPerSize and
        // downloadTime stay strings and are not parsed.
        int id = rs.getInt(id_column);
        String resId = rs.getString(resourceId_column);
        String bigThumbId = rs.getString(bigThumbId_column);
        String fileName = rs.getString(filename_column);
        long fileSize = rs.getLong(fileSize_column);
        String localPath = rs.getString(localPath_column);
        String url = rs.getString(downloadUrl_column);
        int status = rs.getInt(status_column);
        int progress = rs.getInt(progress_column);
        String downloadPerSize = rs.getString(downloadperSize_column);
        String downloadTime = rs.getString(downloadTime_column);
        // From here on getColumnIndexOrThrow is used, so a query missing any of these columns
        // fails with IllegalArgumentException before a bean is built.
        long currentDownload = rs.getLong(rs.getColumnIndexOrThrow("currentDownload"));
        String extend = rs.getString(rs.getColumnIndexOrThrow("extend"));
        String packageName = rs.getString(rs.getColumnIndexOrThrow("packageName"));
        String resImageUrl = rs.getString(rs.getColumnIndexOrThrow("imageUrl"));
        int categoryId = rs.getInt(rs.getColumnIndexOrThrow("categoryId"));
        String versionNum = rs.getString(rs.getColumnIndexOrThrow("versionNum"));
        String versionCode = rs.getString(rs.getColumnIndexOrThrow("versionCode"));
        String resUserId = rs.getString(rs.getColumnIndexOrThrow("resUserId"));
        String userId = rs.getString(rs.getColumnIndexOrThrow("userId"));
        String downloadId = rs.getString(rs.getColumnIndexOrThrow("downloadId"));
        String resUserName = rs.getString(rs.getColumnIndexOrThrow("resUserName"));

        // Several column names differ from the setters they feed: fileName goes to setFilename,
        // currentDownload to setCurrentDownloadSize, imageUrl to setAppImageUrl, resUserId to
        // setReUserid and resUserName to setReUserName.
        DownloadBean info = new DownloadBean();
        info.setId(id);
        info.setResId(resId);
        info.setBigThumbId(bigThumbId);
        info.setFilename(fileName);
        info.setFileSize(fileSize);
        info.setLocalPath(localPath);
        info.setUrl(url);
        info.setStatus(status);
        info.setProgress(progress);
        info.setDownloadPerSize(downloadPerSize);
        info.setDownloadTime(downloadTime);
        info.setUserId(userId);
        info.setCurrentDownloadSize(currentDownload);
        info.setExtend(extend);
        info.setPackageName(packageName);
        info.setAppImageUrl(resImageUrl);
        info.setCategoryId(categoryId);
        info.setVersionNum(versionNum);
        info.setVersionCode(versionCode);
        info.setReUserid(resUserId);
        info.setReUserName(resUserName);
        info.setDownloadId(downloadId);
        return info;
    }
}
