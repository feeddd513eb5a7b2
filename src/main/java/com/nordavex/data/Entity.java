/*
 * Holds one addressbook record for display: a title, subtitle, thumbnail and banner, the full list
 * of its Addressbook rows, and a selection flag and header flag for list use. An entity can also
 * keep raw JSON text, which getJSON parses back into a fresh object on every call.
 * getAddressbookEntityFromEvent builds an instance from the addressbook table, using the entity
 * and category ids stored on an Event. It opens and closes its own database connection for that
 * lookup.
 */
package com.nordavex.data;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity implements Serializable {


    private static final long serialVersionUID = 7220400835991128192L;

    /**
     * This is kept as a String rather than a JSONObject so the class stays Serializable; getJSON
     * rebuilds the object on demand.
     */
    private String json;
    private String title;
    private String subtitle;
    private String thumbnail;
    private String banner;
    /**
     * This stays null unless getAddressbookEntityFromEvent found at least one row.
     */
    private ArrayList<Addressbook> fields;
    private boolean checked;
    private boolean isHeader = false;

    public Entity(){

    }

    public Entity(JSONObject json){

        this.json = json.toString();
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public ArrayList<Addressbook> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Addressbook> fields) {
        this.fields = fields;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The object is re-parsed from the string on every call, so edits to the returned JSONObject
     * are not stored back. Malformed text prints the stack trace and yields an empty object
     * instead of throwing.
     */
    public JSONObject getJSON(){

        JSONObject data = null;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /**
     * Opens a new helper on the activity, reads every addressbook row matching the event's
     * entity_id and category_id in ascending position, and turns each row into an Addressbook
     * through loadEntity. Rows whose parameter is title, subtitle, thumbnail or banner also fill
     * the matching field on the entity. With no matching rows, the result is a blank Entity whose
     * fields list is null.
     */
    public static Entity getAddressbookEntityFromEvent(Event event, Activity activity) {

        int entity_id = event.getAddressbook_entity_id();
        int category_id = event.getAddressbook_category_id();

        // The ids are passed as bound arguments, so the query text does not change with the
        // values.
        String[] selectedValues = {Integer.toString(entity_id), Integer.toString(category_id)};
        Database database = new Database(activity, AppInfo.databaseName, null, AppInfo.database_version);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM addressbook WHERE entity_id = ?"
                + " AND category_id = ? ORDER BY position ASC", selectedValues);

        Entity entity = new Entity();
        try{
            if (c.moveToFirst()) {

                ArrayList<Addressbook> fields = new ArrayList<Addressbook>();
                do {
                    Addressbook addressbook = new Addressbook();
                    addressbook.loadEntity(c);

                    Log.i("Addressbook on event F", "ID: " + addressbook.getId() + ", entity ID" + addressbook.getEntity_id() + ", category: " +
                            addressbook.getCategory_id() + ", value: " + addressbook.getValue());

                    fields.add(addressbook);
                    Log.i("new", fields.size() + "SIZEBOOK");

                    // Rows are visited in ascending position, so if two rows share a parameter,
                    // the one with the higher position overwrites the earlier value.
                    if(addressbook.getParameter().equals("title")) {
                        entity.setTitle(addressbook.getValue());
                    }
                    else if(addressbook.getParameter().equals("subtitle")) {
                        entity.setSubtitle(addressbook.getValue());
                    }
                    else if(addressbook.getParameter().equals("thumbnail")) {

                        entity.setThumbnail(addressbook.getValue());
                    }
                    else if(addressbook.getParameter().equals("banner")) {
                        entity.setBanner(addressbook.getValue());
                    }

                } while (c.moveToNext());
                entity.setFields(fields);
                Log.i("new", fields.size() + "SIZEBOOK");


            }

        } finally{
            // The finally block closes the cursor, the connection and the helper even when
            // loadEntity throws. The returned Entity holds only copied values, not the cursor.
            c.close();
            db.close();
            database.close();
        }
        return entity;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
