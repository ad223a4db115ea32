package com.brasavel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilTest {

    @Test
    public void givesFirstLettersAndKeepsOtherCharacters() {
        assertEquals("bjs", PinyinUtil.getPinyinFirstLetter("北京市"));
        assertEquals("gz2", PinyinUtil.getPinyinFirstLetter("广州2"));
    }
}
