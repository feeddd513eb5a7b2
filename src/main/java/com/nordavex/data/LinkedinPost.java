/*
 * Models a LinkedIn group post, and also its comments, which reuse the same class with isComment
 * set. A post is built from API JSON in the constructor, inserted into the linkedin_posts table
 * with saveLinkedinPost, and rebuilt from a cursor row with loadLinkedinPost. Its comments travel
 * as one JSON array string, commentsJSON, which getComments parses into child LinkedinPost objects
 * whenever it is called. getTiempo(long) turns a millisecond timestamp into a short relative-time
 * string in Spanish.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedinPost{
    int id;
    /**
     * tiempo is only set through setTiempo; getTiempo(long) computes its string independently and
     * does not touch this field.
     */
    String summary, title,tiempo;
    long creationTimestamp;
    String headline,firstName,lastName,pictureUrl;
    String group, imageGroup;
    /**
     * This list is cleared and refilled by each getComments call, so callers share one list
     * instance that changes under them.
     */
    ArrayList<LinkedinPost> comments = new ArrayList<LinkedinPost>();
    String postUrl, commentsJSON;
    boolean isComment;

    public LinkedinPost(){

    }

    /**
     * The constructor expects the API shape: author data under creator, and comments under
     * comments.values. commentsJSON stays null when that array is absent. group and imageGroup are
     * not set here, so they stay null until their setters are called.
     */
    public LinkedinPost(JSONObject data) {
        summary = data.optString("summary");
        title = data.optString("title");
        creationTimestamp = data.optLong("creationTimestamp");

        JSONObject creator = data.optJSONObject("creator");
        pictureUrl = creator.optString("pictureUrl");
        headline = creator.optString("headline");
        firstName = creator.optString("firstName");
        lastName = creator.optString("lastName");
        postUrl = data.optString("siteGroupPostUrl");

        JSONObject comments = data.optJSONObject("comments");
        JSONArray jsonArray = comments != null ? comments.optJSONArray("values") : null;
        if(jsonArray != null) {
            commentsJSON = jsonArray.toString();
        }
        isComment = false;

    }


    /**
     * No id is put, so SQLite assigns the INTEGER PRIMARY KEY. Each call inserts a new row with no
     * duplicate check, and a null db does nothing.
     */
    public void saveLinkedinPost(SQLiteDatabase db){

        if(db != null) {

            ContentValues cv = new ContentValues();

            cv.put("summary", summary);
            cv.put("title", title);
            cv.put("pictureUrl", pictureUrl);
            cv.put("headline", headline);
            cv.put("firstName", firstName);
            cv.put("lastName", lastName);
            cv.put("creationTimestamp", creationTimestamp);
            cv.put("grupo", group);
            cv.put("imagenGrupo", imageGroup);
            cv.put("postUrl", postUrl);
            cv.put("comments", commentsJSON);

            db.insert("linkedin_posts", null, cv);
        }
    }

    /**
     * The positional indexes follow the column order of CREATE TABLE linkedin_posts (id first,
     * comments last), so the cursor must come from SELECT * or an equal column order.
     * creationTimestamp is stored in a TEXT column, so it is parsed back to a long here.
     */
    public void loadLinkedinPost(Cursor cursor){
        id = cursor.getInt(0);
        summary = cursor.getString(1);
        title = cursor.getString(2);
        pictureUrl = cursor.getString(3);
        headline = cursor.getString(4);
        firstName = cursor.getString(5);
        lastName = cursor.getString(6);
        creationTimestamp = Long.parseLong(cursor.getString(7));
        group = cursor.getString(8);
        imageGroup = cursor.getString(9);
        postUrl = cursor.getString(10);
        commentsJSON = cursor.getString(11);
        isComment = false;
    }

    /**
     * Each array item becomes a LinkedinPost with the item's text as summary, the creator's name
     * and picture, and isComment true. If an item lacks a creator object, getJSONObject throws,
     * and the method returns the comments parsed up to that point.
     */
    public ArrayList<LinkedinPost> getComments(){
        try {
            comments.clear();
            if (commentsJSON != null) {
                JSONArray cmm = new JSONArray(commentsJSON);
                for (int i = 0; i < cmm.length(); i++) {
                    JSONObject current = cmm.getJSONObject(i);
                    LinkedinPost c = new LinkedinPost();
                    c.setSummary(current.optString("text"));
                    JSONObject user = current.getJSONObject("creator");
                    c.setFirstName(user.optString("firstName"));
                    c.setLastName(user.optString("lastName"));
                    c.setPictureUrl(user.optString("pictureUrl"));
                    c.setComment(true);
                    comments.add(c);
                }
            }
        } catch (JSONException e) {
        e.printStackTrace();
    }
        return comments;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getImageGroup() {
        return imageGroup;
    }

    public void setImageGroup(String imageGroup) {
        this.imageGroup = imageGroup;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getCommentsJSON() {
        return commentsJSON;
    }

    public void setCommentsJSON(String commentsJSON) {
        this.commentsJSON = commentsJSON;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean isComment) {
        this.isComment = isComment;
    }

    /**
     * The difference is taken in whole minutes by integer division, then converted to hours and
     * days. For example, 90 minutes ago gives difference 90 and hours 1, so " hace 1 horas". 30
     * hours ago gives 1800 minutes, hours 30, so "ayer". 72 hours ago gives days 3. Under 60
     * minutes returns the minute count.
     */
    public String getTiempo(long time){

        Date resultdate = new Date();
        long difference =  (resultdate.getTime() - time) / 1000 / 60;
        long hours = difference / 60;
        long days = hours / 24;
        if(difference < 60){
            return " hace " + difference + " min" ;
        }else if (hours < 24){
            return " hace " + hours + " horas";
        }else if(hours >= 24 && hours < 48){
            return "ayer";
        }else{
            return " hace " + days + " días";
        }
    }
}
