/*
 * Holds one contact that has phone numbers. It keeps the display name, an optional phonetic name,
 * NFKC-normalized forms of both, a compareName used for sorting and for choosing a section, a
 * starred flag, and two parallel number arrays (raw and callable form). Instances are built from
 * provider rows through the four-argument constructor or restored from the JSON cache with
 * fromJSONObject, and jsonObject writes the same keys back. isMatch drives search by testing a
 * query against the phonetic name, then the name, then the callable numbers.
 */
package com.selnevia.jcall.contacts;

import com.selnevia.jcall.util.Utils;

import java.text.Normalizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfo {
    public String contactId; // id of contacts_contract

    public String name = "";
    public String normalizedName = "";

    public String phoneticName = "";
    public String normalizedPhoneticName = "";

    /**
     * Key for collation and for picking the index section by its first character. It is the
     * normalized phonetic name when one exists, otherwise the normalized name.
     */
    public String compareName = "";

    public int starred;

    /**
     * numbers[i] and compareNumbers[i] describe the same phone entry. The four-argument
     * constructor leaves both null until the loader fills them.
     */
    public String[] numbers;
    public String[] compareNumbers;

    /**
     * Set true once phone numbers have been read or the object has been restored from JSON.
     */
    public boolean ready;
    public boolean loading;

    public ContactInfo() {
    }

    public ContactInfo(String contactId) {
        this.contactId = contactId;
    }

    public ContactInfo(String contactId, String name, String phoneticName, int starred) {
        this.contactId = Utils.safeString(contactId, "");
        this.name = Utils.safeString(name, "");
        // NFKC folds compatibility forms, so half-width ｱ becomes ア and full-width Ａ becomes A,
        // which lines the key up with the section patterns.
        this.normalizedName = Normalizer.normalize(this.name, Normalizer.Form.NFKC);

        // A phonetic name wins as compareName. For example, name 山田 with phonetic やまだ sorts and
        // sections under や, while Bob with no phonetic name uses Bob.
        if (phoneticName == null || phoneticName.isEmpty()) {
            this.compareName = this.normalizedName;
        } else {
            this.phoneticName = phoneticName;
            this.normalizedPhoneticName = Normalizer.normalize(phoneticName, Normalizer.Form.NFKC);
            this.compareName = this.normalizedPhoneticName;
        }
        this.starred = starred;
    }

    /**
     * Trusts the stored normalized and compare fields as written rather than recomputing them from
     * name. Missing keys become empty strings (0 for starred), and missing arrays become empty
     * arrays, never null.
     * Returns null if an array element can't be read.
     */
    public static ContactInfo fromJSONObject(JSONObject jsonObject) {
        ContactInfo contactInfo = new ContactInfo();
        try {
            contactInfo.contactId = Utils.safeString(jsonObject.optString("contactId"), "");
            contactInfo.name = Utils.safeString(jsonObject.optString("name"), "");
            contactInfo.normalizedName = Utils.safeString(jsonObject.optString("normalizedName"), "");

            contactInfo.phoneticName = Utils.safeString(jsonObject.optString("phoneticName"), "");
            contactInfo.normalizedPhoneticName = Utils.safeString(jsonObject.optString("normalizedPhoneticName"), "");

            contactInfo.compareName = Utils.safeString(jsonObject.optString("compareName"), "");
            contactInfo.starred = jsonObject.optInt("starred");

            JSONArray numbers = jsonObject.optJSONArray("numbers");
            if (numbers != null) {
                contactInfo.numbers = new String[numbers.length()];
                for (int i = 0; i < contactInfo.numbers.length; i++) {
                    contactInfo.numbers[i] = numbers.getString(i);
                }
            } else {
                contactInfo.numbers = new String[0];
            }

            JSONArray compareNumbers = jsonObject.optJSONArray("compareNumbers");
            if (compareNumbers != null) {
                contactInfo.compareNumbers = new String[compareNumbers.length()];
                for (int i = 0; i < contactInfo.compareNumbers.length; i++) {
                    contactInfo.compareNumbers[i] = compareNumbers.getString(i);
                }
            } else {
                contactInfo.compareNumbers = new String[0];
            }

            // Setting ready here lets cached contacts count as fully loaded without a provider
            // query.
            contactInfo.ready = true;
            contactInfo.loading = false;

            return contactInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contactId", this.contactId);
            jsonObject.put("name", this.name);
            jsonObject.put("normalizedName", this.normalizedName);

            jsonObject.put("phoneticName", this.phoneticName);
            jsonObject.put("normalizedPhoneticName", this.normalizedPhoneticName);

            jsonObject.put("compareName", this.compareName);
            jsonObject.put("starred", this.starred);

            // Null arrays are written as empty arrays, so a round trip through fromJSONObject
            // gives empty arrays rather than null.
            JSONArray numbers = new JSONArray();
            if (this.numbers != null) {
                for (String number : this.numbers) {
                    numbers.put(number);
                }
            }
            jsonObject.put("numbers", numbers);

            JSONArray compareNumbers = new JSONArray();
            if (this.compareNumbers != null) {
                for (String number : this.compareNumbers) {
                    compareNumbers.put(number);
                }
            }
            jsonObject.put("compareNumbers", compareNumbers);

            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getNumberText() {
        if (this.numbers == null || this.numbers.length <= 0) {
            return "";
        }
        // Joins the numbers one per line. For example, ["090", "03"] builds "090\n03\n", and the
        // substring drops the trailing newline to give "090\n03".
        String numberText = "";
        for (String number : this.numbers) {
            numberText = numberText + number + '\n';
        }

        return numberText.substring(0, numberText.length() - 1);
    }

    /**
     * Returns true on the first hit, checking phonetic name, then name, then numbers. Null or
     * empty text never matches. Matching is a plain substring test, so case differences count.
     */
    public boolean isMatch(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }

        boolean result;

        // The query goes through the same kana transform applied to the names, so hiragana and
        // katakana spellings can compare equal.
        String transformedText = Utils.transformHiraganaKatakana(text);

        result = ContactInfo.isMatch(transformedText, this.normalizedPhoneticName, true);
        if (result) {
            return true;
        }

        result = ContactInfo.isMatch(transformedText, this.normalizedName, true);
        if (result) {
            return true;
        }

        // Numbers are compared in callable form and without the kana transform.
        for (String number : this.compareNumbers) {
            result = ContactInfo.isMatch(transformedText, number, false);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether target occurs anywhere in origin, transforming origin first only when asked.
     */
    static boolean isMatch(String target, String origin, boolean needTransform) {
        String transformedText = origin;
        if (needTransform) {
            transformedText = Utils.transformHiraganaKatakana(origin);
        }
        return transformedText.contains(target);
    }
}
