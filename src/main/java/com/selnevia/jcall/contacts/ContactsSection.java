/*
 * Sorts contacts into a fixed list of 37 index sections: ten kana rows, A to Z, and a catch-all
 * "#". The choice depends on the first character of each contact's compareName. newSections builds
 * the empty sections, createContactsSectionMap maps each pattern character to its section, and
 * matchSection picks the section for one contact; makeSectionListWithContacts runs these steps
 * over a list of contacts. The JSON helpers write and read the contacts.json cache as an array of
 * sections, each holding a title and its contacts.
 */
package com.selnevia.jcall.contacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsSection {
    /**
     * Characters that send a contact here. Kana rows list hiragana, katakana and half-width forms;
     * letters list ASCII and full-width upper and lower case.
     */
    final String pattern;
    public final String title;
    public final List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    public int matchedIndex;

    public ContactsSection(String title, String pattern) {
        this.title = title;
        this.pattern = pattern;
    }

    /**
     * Only title and contacts are written; the pattern is not saved.
     */
    public JSONObject jsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", this.title);
            JSONArray jsonContacts = new JSONArray();
            for (ContactInfo contactInfo: this.contacts) {
                jsonContacts.put(contactInfo.jsonObject());
            }
            jsonObject.put("contacts", jsonContacts);
            return jsonObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ContactsSection fromJSONObject(JSONObject jsonObject) {
        try {
            String title = jsonObject.getString("title");
            // Restored sections get an empty pattern because none is stored.
            ContactsSection section = new ContactsSection(title, "");

            JSONArray contactsList = jsonObject.getJSONArray("contacts");
            int length = contactsList.length();
            for (int i = 0; i < length; i++) {
                JSONObject contactObject = contactsList.getJSONObject(i);
                ContactInfo contactInfo = ContactInfo.fromJSONObject(contactObject);
                // Contacts that fail to parse are dropped and the rest of the section is kept.
                if (contactInfo != null) {
                    section.contacts.add(contactInfo);
                }
            }
            return section;

        } catch (JSONException e) {
            // A missing title or contacts array drops the whole section.
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray toJSONArray(List<ContactsSection> sections) {
        JSONArray array = new JSONArray();
        for (ContactsSection section : sections) {
            array.put(section.jsonObject());
        }
        return array;
    }

    public static List<ContactsSection> toSections(JSONArray jsonArray) {
        ArrayList<ContactsSection> sections = new ArrayList<>();
        try {
            int length = jsonArray.length();
            for (int i = 0; i < length; i ++) {
                // Sections that fail to parse are skipped. An exception from getJSONObject ends
                // the loop and returns the sections read so far.
                JSONObject contactsObject = jsonArray.getJSONObject(i);
                ContactsSection section = fromJSONObject(contactsObject);
                if (section != null) {
                    sections.add(section);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sections;
    }

    public static List<ContactsSection> newSections() {
        List<ContactsSection> sections = new ArrayList<>();
        sections.add(new ContactsSection("あ", "あいうえおぁぃぅぇぉをアイウエオァィゥェォヲｱｲｳｴｵｧｨｩｪｫｦヴ"));
        sections.add(new ContactsSection("か", "かきくけこがぎぐげごカキクケコガギグゲゴｶｷｸｹｺ"));
        sections.add(new ContactsSection("さ", "さしすせそざじずぜぞサシスセソザジズゼゾｻｼｽｾｿ"));
        sections.add(new ContactsSection("た", "たちつてとだぢづでどっタチツテトダヂヅデドッﾀﾁﾂﾃﾄｯ"));
        sections.add(new ContactsSection("な", "なにぬねのナニヌネノﾅﾆﾇﾈﾉ"));
        sections.add(new ContactsSection("は", "はひふへほばびぶべぼぱぴぷぺぽハヒフヘホバビブベボパピプペポﾊﾋﾌﾍﾎ"));
        sections.add(new ContactsSection("ま", "まみむめもマミムメモﾏﾐﾑﾒﾓ"));
        sections.add(new ContactsSection("や", "やゆよゃゅょヤユヨャュョﾔﾕﾖｬｭｮ"));
        sections.add(new ContactsSection("ら", "らりるれろラリルレロﾗﾘﾙﾚﾛ"));
        sections.add(new ContactsSection("わ", "わんワンﾜﾝ"));

        sections.add(new ContactsSection("A", "Aa" + "Ａａ"));
        sections.add(new ContactsSection("B", "Bb" + "Ｂｂ"));
        sections.add(new ContactsSection("C", "Cc" + "Ｃｃ"));
        sections.add(new ContactsSection("D", "Dd" + "Ｄｄ"));
        sections.add(new ContactsSection("E", "Ee" + "Ｅｅ"));
        sections.add(new ContactsSection("F", "Ff" + "Ｆｆ"));
        sections.add(new ContactsSection("G", "Gg" + "Ｇｇ"));
        sections.add(new ContactsSection("H", "Hh" + "Ｈｈ"));
        sections.add(new ContactsSection("I", "Ii" + "Ｉｉ"));
        sections.add(new ContactsSection("J", "Jj" + "Ｊｊ"));
        sections.add(new ContactsSection("K", "Kk" + "Ｋｋ"));
        sections.add(new ContactsSection("L", "Ll" + "Ｌｌ"));
        sections.add(new ContactsSection("M", "Mm" + "Ｍｍ"));
        sections.add(new ContactsSection("N", "Nn" + "Ｎｎ"));
        sections.add(new ContactsSection("O", "Oo" + "Ｏｏ"));
        sections.add(new ContactsSection("P", "Pp" + "Ｐｐ"));
        sections.add(new ContactsSection("Q", "Qq" + "Ｑｑ"));
        sections.add(new ContactsSection("R", "Rr" + "Ｒｒ"));
        sections.add(new ContactsSection("S", "Ss" + "Ｓｓ"));
        sections.add(new ContactsSection("T", "Tt" + "Ｔｔ"));
        sections.add(new ContactsSection("U", "Uu" + "Ｕｕ"));
        sections.add(new ContactsSection("V", "Vv" + "Ｖｖ"));
        sections.add(new ContactsSection("W", "Ww" + "Ｗｗ"));
        sections.add(new ContactsSection("X", "Xx" + "Ｘｘ"));
        sections.add(new ContactsSection("Y", "Yy" + "Ｙｙ"));
        sections.add(new ContactsSection("Z", "Zz" + "Ｚｚ"));
        // An empty pattern marks the catch-all section, which createContactsSectionMap registers
        // under '#'.
        sections.add(new ContactsSection("#", ""));

        return sections;
    }

    /**
     * Builds a character-to-section lookup. If a character appears in several patterns, the later
     * section in the list wins.
     */
    public static HashMap<Character, ContactsSection> createContactsSectionMap(List<ContactsSection> sections) {
        HashMap<Character, ContactsSection> posMap = new HashMap<>();
        for (ContactsSection section : sections) {
            int patternLength = section.pattern.length();

            if (patternLength == 0) {
                posMap.put('#', section);
                continue;
            }

            for (int j = 0; j < patternLength; j ++) {
                posMap.put(section.pattern.charAt(j), section);
            }
        }

        return posMap;
    }

    /**
     * For example, "やまだ" starts with や and maps to the や section, and "bob" maps to B through its
     * lowercase entry. "123" has no entry for '1', so it falls back to "#", as does an empty
     * compareName.
     */
    public static ContactsSection matchSection(Map<Character, ContactsSection> posMap, ContactInfo contactInfo) {
        if (contactInfo.compareName == null || contactInfo.compareName.isEmpty()) {
            return posMap.get('#');
        }

        char ch = contactInfo.compareName.charAt(0);
        ContactsSection section = posMap.get(ch);
        if (section == null) {
            return posMap.get('#');
        }

        return section;
    }

    /**
     * Returns all 37 sections even when some stay empty. With favoritesOnly true, contacts whose
     * starred is 0 are skipped. Contacts keep their input order within a section.
     */
    public static List<ContactsSection> makeSectionListWithContacts(List<ContactInfo> contacts, boolean favoritesOnly) {
        List<ContactsSection> sections = ContactsSection.newSections();
        HashMap<Character, ContactsSection> posMap = ContactsSection.createContactsSectionMap(sections);

        for (ContactInfo contactInfo : contacts) {
            if (favoritesOnly) {
                if (contactInfo.starred == 0) {
                    continue;
                }
            }

            ContactsSection section = ContactsSection.matchSection(posMap, contactInfo);
            section.contacts.add(contactInfo);
        }
        return sections;
    }

    /**
     * Returns 0 for a null list.
     */
    public static int getContactsCount(List<ContactsSection> sections) {
        if (sections == null) {
            return 0;
        }
        int count = 0;
        for (ContactsSection section : sections) {
            count += section.contacts.size();
        }
        return count;
    }
}
