/*
 * Holds one address book field and moves it between a JSON object, the SQLite table addressbook
 * and plain getters and setters. The JSON constructor fills each field with optString or optInt,
 * so missing keys become "" or 0 instead of throwing. saveEntity inserts or updates the row with
 * the same id, and loadEntity reads a row back by column position, so the table's column order
 * must match the order the fields are read.
 */
package com.nordavex.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import org.json.JSONObject;

public class Addressbook implements Serializable {

    /**
     * The id is a string and serves as the row key in both saveEntity queries.
     */
    String id;
    int category_id;
    int entity_id ;
    String parameter;
    String literal;
    String fieldtype;
    int position;
    String value;

    /**
     * SQLite CONSTRUCTOR
     */
    public Addressbook() {

    }

    /**
     * JSON CONSTRUCTOR
     */
    public Addressbook(JSONObject jsonObject) {
        // optString gives "" and optInt gives 0 when a key is missing or its value cannot be
        // converted.
        id = jsonObject.optString("id");
        category_id = jsonObject.optInt("category_id");
        entity_id = jsonObject.optInt("entity_id");
        parameter = jsonObject.optString("parameter");
        literal = jsonObject.optString("literal");
        fieldtype = jsonObject.optString("fieldtype");
        position = jsonObject.optInt("position");
        value = jsonObject.optString("value");

    }


    /**
     * When db is null the call does nothing; otherwise it writes all eight fields, replacing any
     * row with the same id.
     */
    public void saveEntity(SQLiteDatabase db) {

        if (db != null) {

            String[] args = new String[]{id};
            // The id is passed as a bound argument, so its text is never spliced into the SQL.
            Cursor cursorResponse = db.rawQuery("SELECT * FROM addressbook WHERE id=?", args);

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("category_id", category_id);
            contentValues.put("entity_id", entity_id);
            contentValues.put("parameter", parameter);
            contentValues.put("literal", literal);
            contentValues.put("fieldtype", fieldtype);
            contentValues.put("position", position);
            contentValues.put("value", value);

            try {
                // moveToFirst returns false when the query found no row, which selects an insert;
                // otherwise the existing row is updated in place.
                if (!cursorResponse.moveToFirst()) {
                    db.insert("addressbook", null, contentValues);
                } else {
                    db.update("addressbook", contentValues, "id=?", args);
                }
            } finally {
                // The finally block closes the lookup cursor even when insert or update throws.
                cursorResponse.close();
            }
        }
    }

    /**
     * The cursor must already be positioned on a row whose columns 0 to 7 are, in order, id,
     * category_id, entity_id, parameter, literal, fieldtype, position and value.
     */
    public void loadEntity(Cursor cursor) {

        this.id = cursor.getString(0);
        this.category_id = cursor.getInt(1);
        this.entity_id = cursor.getInt(2);
        this.parameter = cursor.getString(3);
        this.literal = cursor.getString(4);
        this.fieldtype = cursor.getString(5);
        this.position = cursor.getInt(6);
        this.value = cursor.getString(7);

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(int entity_id) {
        this.entity_id = entity_id;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getLiteral() {
        return literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public String getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
