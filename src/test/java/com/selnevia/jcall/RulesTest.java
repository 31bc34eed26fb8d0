package com.selnevia.jcall;

import android.view.View;

import com.selnevia.jcall.contacts.ContactInfo;
import com.selnevia.jcall.contacts.ContactsSection;
import com.selnevia.jcall.section.IndexPath;
import com.selnevia.jcall.section.SectionAdapter;
import com.selnevia.jcall.util.PhoneNumber;
import com.selnevia.jcall.util.PhoneNumberConverter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the screens: call numbers, the dial pad's grouping, sections, matching and list positions. */
public class RulesTest {
    static String ucall(String number) {
        return PhoneNumberConverter.convertToCallNumber(new PhoneNumber(number), true);
    }

    static String grouped(String number) {
        return new PhoneNumber(number).getDialDisplayNumber();
    }

    static ContactInfo contact(String name, String reading, String... numbers) {
        ContactInfo contact = new ContactInfo("1", name, reading, 0);
        contact.compareNumbers = numbers;
        return contact;
    }

    @Test
    public void ucallNumbersGetThePrefixUnlessTheyAreFreeShortOrAlreadyPrefixed() {
        assertEquals("006309012345678", ucall("090-1234-5678"));
        assertEquals("0063819055556666", ucall("+81-90-5555-6666"));
        assertEquals("006312345678", ucall("010-12345678"));
        assertEquals("0063184031234567", ucall("184 0312 34567"));
        assertEquals("0120123456", ucall("0120-123-456"));
        assertEquals("0570000111", ucall("0570-000-111"));
        assertEquals("117", ucall("117"));
        assertEquals("#8000", ucall("#8000"));
        assertEquals("00630312345678", ucall("00630312345678"));
        assertEquals("0312345678", PhoneNumberConverter.convertToCallNumber(new PhoneNumber("0063 03-1234-5678"), false));
    }

    @Test
    public void theDialPadGroupsNumbersByTheirAreaCode() {
        assertEquals("03 1234 5678", grouped("0312345678"));
        assertEquals("090 1234 5678", grouped("09012345678"));
        assertEquals("045 123 4567", grouped("0451234567"));
        assertEquals("0120 123 456", grouped("0120123456"));
        assertEquals("+8190 1234 5678", grouped("+819012345678"));
        assertEquals("03 12", grouped("0312"));
        assertEquals("12345", grouped("12345"));
        assertTrue(PhoneNumber.isPhoneNumber("+81 (3) 1234-5678#"));
        assertFalse(PhoneNumber.isPhoneNumber("03-1234-567x"));
    }

    @Test
    public void contactsGoToTheSectionOfTheirReadingsFirstLetter() {
        List<ContactInfo> contacts = new ArrayList<>();
        String[][] entries = {{"加藤", "かとう"}, {"ガム", "ガム"}, {"岸", "ｷｼ"}, {"Ａlice", null}, {"bob", ""}, {"漢字", null}, {"", null}, {"1st", null}};
        for (String[] entry : entries) {
            contacts.add(new ContactInfo("1", entry[0], entry[1], entry[0].equals("bob") ? 1 : 0));
        }
        List<String> placed = new ArrayList<>();
        for (ContactsSection section : ContactsSection.makeSectionListWithContacts(contacts, false)) {
            for (ContactInfo contact : section.contacts) {
                placed.add(section.title + ":" + contact.name);
            }
        }

        assertEquals(List.of("か:加藤", "か:ガム", "か:岸", "A:Ａlice", "B:bob", "#:漢字", "#:", "#:1st"), placed);
        List<ContactsSection> starred = ContactsSection.makeSectionListWithContacts(contacts, true);
        assertEquals(1, ContactsSection.getContactsCount(starred));
        assertEquals("bob", starred.get(11).contacts.get(0).name);
    }

    @Test
    public void matchingFindsReadingsInEitherKanaNamesAndNumbers() {
        ContactInfo sato = contact("佐藤 花子", "ｻﾄｳ ﾊﾅｺ", "0398765432");

        assertTrue(sato.isMatch("さとう"));
        assertTrue(sato.isMatch("ハナコ"));
        assertTrue(sato.isMatch("花子"));
        assertTrue(sato.isMatch("98765"));
        assertTrue(contact("鈴木", "すずき").isMatch("スズ"));
        assertFalse(sato.isMatch("すずき"));
        assertFalse(sato.isMatch(""));
    }

    @Test
    public void sectionedListsPutAHeaderBeforeEachNonEmptySection() {
        int[] sizes = {0, 2, 0, 1};
        SectionAdapter adapter = new SectionAdapter() {
            public int numberOfSections() { return sizes.length; }
            public int numberOfRowsInSection(int section) { return sizes[section]; }
            public Object objectForIndexPath(IndexPath path) { return path.section + "/" + path.row; }
            public View sectionView(int section, View convertView) { return null; }
            public View rowView(IndexPath path, View convertView) { return null; }
        };

        assertEquals(5, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals("1/0", adapter.getItem(1));
        assertEquals("1/1", adapter.getItem(2));
        assertFalse(adapter.isEnabled(3));
        assertEquals("3/0", adapter.getItem(4));
        assertEquals(3, adapter.positionOfSection(3));
        assertEquals(3, adapter.positionOfSection(2));
        assertEquals(0, adapter.positionOfSection(9));
    }
}
