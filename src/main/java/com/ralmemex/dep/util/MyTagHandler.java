/*
 * Draws custom lists for text parsed with Android's Html, which calls handleTag for the tags it
 * does not know. Opening "cul", "ol" or "cdd" pushes the tag on a stack of open lists and saves
 * the running item counter; closing one pops both. Closing "cli" lets handleListTag style the item
 * just written, based on the innermost open list: a colored bullet and a sized blank line for
 * "cul", a number prefix and an indent for "ol". Open and close tags must nest, since both stacks
 * are popped from the end.
 */
package com.ralmemex.dep.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.LeadingMarginSpan;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {

    /**
     * Counter of items in the innermost ordered list; it is raised before each number is written,
     * so a fresh list's first item is numbered 1.
     */
    private int m_index = 0;
    /**
     * Open list tags with the innermost last; m_indexes holds the matching saved counters of the
     * outer lists.
     */
    private List<String> m_parents = new ArrayList<String>();
    private List<Integer> m_indexes = new ArrayList<Integer>();
    /**
     * Passed to each bullet span.
     */
    private int colorCode = 0xff0000;  // default as red
    /**
     * Size in dp of the blank line appended after each "cul" item.
     */
    private int textSize = 6; // default as 6dp
    /**
     * When true, each list start is preceded by two line separators.
     */
    private boolean addNewLine = false;

    /**
     * Leaves addNewLine false.
     */
    public MyTagHandler(int colorCode, int size) {
        super();
       this.colorCode = colorCode;
       this.textSize = size;
    }

    /**
     * Leaves textSize at 6.
     */
    public MyTagHandler(int colorCode, boolean newLine) {
        super();
        this.colorCode = colorCode;
        this.addNewLine = newLine;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader) {
        // A list open keeps the item counter and restarts it at 1 for the new list; its close
        // removes the innermost open list and brings back the outer list's counter.
        if (tag.equals("cul") || tag.equals("ol") || tag.equals("cdd")) {
            if(opening) {
                if(addNewLine) {
                    output.append(System.lineSeparator());
                    output.append(System.lineSeparator());
                }
                m_parents.add(tag);
                m_indexes.add(m_index);
                m_index = 0;
            } else {
                // Removes the last entry with this name, normally the innermost list.
                m_parents.remove(m_parents.lastIndexOf(tag));
                m_index = m_indexes.remove(m_indexes.size() - 1);
            }
        } else if (tag.equals("cli") && !opening) handleListTag(output);
    }
    private void handleListTag(Editable output) {
        if (m_parents.size() > 0 && m_parents.get(m_parents.size() - 1).equals("cul")) {
            output.append(System.lineSeparator());
            // String.split drops trailing empty strings, so the last element is the item's text;
            // e.g. "ab\ncd\n" (length 6) gives "cd", and lastCharIndex = 6 - 2 - 1 = 3, where "cd"
            // starts.
            String[] split = output.toString().split("\n");
            int lastIndex = split.length - 1;
            int lastCharIndex =  output.length() - split[lastIndex].length() -1;
            output.setSpan(new ImprovedBulletSpan(3*2, 0 * m_parents.size(), colorCode), lastCharIndex, output.length(), 0);
            // The extra newline alone gets the size span below, setting the gap after the item.
            output.append(System.lineSeparator());
            output.setSpan(
                    new AbsoluteSizeSpan(textSize, true), //pass dp
                    output.length() - 1,
                    output.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else if (m_parents.size() > 0 && m_parents.get(m_parents.size() - 1).equals("ol")) {
            m_index++;
            output.append(System.lineSeparator());
            String[] split = output.toString().split("\n");
            int lastIndex   = split.length - 1;
            int lastCharIndex =  output.length() - split[lastIndex].length() -1;
            // The span below starts at the inserted prefix, so the number is indented too.
            output.insert(lastCharIndex, m_index + ". ");
            // The indent is in pixels and grows with depth, e.g. 30 for a list nested two deep.
            output.setSpan(new LeadingMarginSpan.Standard(15 * m_parents.size()), lastCharIndex, output.length(), 0);
        }
    }

}
