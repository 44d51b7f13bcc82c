// Stand-in for the maker's NAACCR XML library (not available): reading options. The stand-in knows no renamed item ids.
package com.brasavia.naaccrxml;

public class NaaccrOptions {

    private boolean _translateRenamedStandardItemIds;

    public static NaaccrOptions getDefault() {
        return new NaaccrOptions();
    }

    public void setTranslateRenamedStandardItemIds(boolean translate) {
        _translateRenamedStandardItemIds = translate;
    }
}
