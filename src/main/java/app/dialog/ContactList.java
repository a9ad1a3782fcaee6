/*
 * Holds the three lists of a mass SMS by reference: the getters return the very lists passed in,
 * so changes on either side show up on the other, and the lists must keep equal lengths.
 */
package app.dialog;

import java.util.ArrayList;

/**
 * Parallel lists for a mass SMS: recipient names, their phone numbers and the message texts.
 * Index i of each list belongs to the same recipient.
 */
public class ContactList {
    private final ArrayList<String> names;
    private final ArrayList<String> numbers;
    private final ArrayList<String> texts;

    public ContactList(ArrayList<String> names, ArrayList<String> numbers, ArrayList<String> texts) {
        this.names = names;
        this.numbers = numbers;
        this.texts = texts;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }
}
