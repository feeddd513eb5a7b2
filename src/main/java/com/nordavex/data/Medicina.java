/*
 * Maps one medicine record from a JSON object onto plain fields: text attributes, boolean flags
 * and document URLs, with getters and setters. The class has no table in Database, and its only
 * constructor requires a JSONObject.
 */
package com.nordavex.data;

import org.json.JSONObject;

public class Medicina {

    /**
     * Filled with optString, so a missing key gives an empty string rather than null; callers
     * testing for absence should check for emptiness.
     */
    String medicineCode, name, shortName, presentationDetails, laboratory, prescriptionConditions;
    /**
     * Filled with optBoolean, which gives false when the key is missing or its value is neither a
     * boolean nor the text true/false. A false value therefore does not show whether the source
     * sent the flag. notes is a flag too, not text.
     */
    boolean commercialized, orphan, drivingAffected, blackTriangle, ema, supplyProblems, notes;
    /**
     * These are also read with optString, so an absent URL is an empty string and must be checked
     * before it is opened or loaded.
     */
    String leafletUrl, technicalInformationUrl, code;

    /**
     * Every field is read from a fixed key of the same name; extra keys in the object are ignored.
     * No field is left unset, because each opt call falls back to its default.
     */
    public Medicina(JSONObject jsonObject) {
        this.medicineCode = jsonObject.optString("medicineCode");
        this.name = jsonObject.optString("name");
        this.shortName = jsonObject.optString("shortName");
        this.presentationDetails = jsonObject.optString("presentationDetails");
        this.laboratory = jsonObject.optString("laboratory");
        this.prescriptionConditions = jsonObject.optString("prescriptionConditions");
        this.commercialized = jsonObject.optBoolean("commercialized");
        this.orphan = jsonObject.optBoolean("orphan");
        this.drivingAffected = jsonObject.optBoolean("drivingAffected");
        this.blackTriangle = jsonObject.optBoolean("blackTriangle");
        this.ema = jsonObject.optBoolean("ema");
        this.supplyProblems = jsonObject.optBoolean("supplyProblems");
        this.notes = jsonObject.optBoolean("notes");
        this.leafletUrl = jsonObject.optString("leafletUrl");
        this.technicalInformationUrl = jsonObject.optString("technicalInformationUrl");
        this.code = jsonObject.optString("code");
    }

    public String getMedicineCode() {
        return medicineCode;
    }

    public void setMedicineCode(String medicineCode) {
        this.medicineCode = medicineCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPresentationDetails() {
        return presentationDetails;
    }

    public void setPresentationDetails(String presentationDetails) {
        this.presentationDetails = presentationDetails;
    }

    public String getLaboratory() {
        return laboratory;
    }

    public void setLaboratory(String laboratory) {
        this.laboratory = laboratory;
    }

    public String getPrescriptionConditions() {
        return prescriptionConditions;
    }

    public void setPrescriptionConditions(String prescriptionConditions) {
        this.prescriptionConditions = prescriptionConditions;
    }

    public boolean isCommercialized() {
        return commercialized;
    }

    public void setCommercialized(boolean commercialized) {
        this.commercialized = commercialized;
    }

    public boolean isOrphan() {
        return orphan;
    }

    public void setOrphan(boolean orphan) {
        this.orphan = orphan;
    }

    public boolean isDrivingAffected() {
        return drivingAffected;
    }

    public void setDrivingAffected(boolean drivingAffected) {
        this.drivingAffected = drivingAffected;
    }

    public boolean isBlackTriangle() {
        return blackTriangle;
    }

    public void setBlackTriangle(boolean blackTriangle) {
        this.blackTriangle = blackTriangle;
    }

    public boolean isEma() {
        return ema;
    }

    public void setEma(boolean ema) {
        this.ema = ema;
    }

    public boolean isSupplyProblems() {
        return supplyProblems;
    }

    public void setSupplyProblems(boolean supplyProblems) {
        this.supplyProblems = supplyProblems;
    }

    public boolean isNotes() {
        return notes;
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }

    public String getLeafletUrl() {
        return leafletUrl;
    }

    public void setLeafletUrl(String leafletUrl) {
        this.leafletUrl = leafletUrl;
    }

    public String getTechnicalInformationUrl() {
        return technicalInformationUrl;
    }

    public void setTechnicalInformationUrl(String technicalInformationUrl) {
        this.technicalInformationUrl = technicalInformationUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
