package com.obromex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ErrorResponseTest {
    @Test
    public void noArgErrorIsCodeOneUnknownErrorAndEqualityComparesBothFields() {
        assertEquals(new ErrorResponse(1, "Unknown error"), new ErrorResponse());
        assertNotEquals(new ErrorResponse(2, "Unknown error"), new ErrorResponse());
    }
}
