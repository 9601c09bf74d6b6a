package com.obvolia.androscreen.echo.parsers;

import java.util.List;

/**
 * Holds the texts, image resource ids and timestamps collected from one notification view.
 */
public class ParserTempResultHolder {
    // Three lists. Each list is for one type of data like, String, timestamp, image resource id etc

    public final List<String> textList;
    public final List<Integer> imgList;
    public final List<Long> dateList;

    public ParserTempResultHolder(List<String> textList, List<Integer> imgList, List<Long> dateList) {
        this.textList = textList;
        this.imgList = imgList;
        this.dateList = dateList;
    }
}
