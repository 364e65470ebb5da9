package ZentaLia.Client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import DataModels.SearchFramework.Operator;

class FindClientTest {

    @Test
    void termsBecomeDicomMatchingKeys() {
        assertEquals("20200101-", FindClient.matchingKey(Operator.GREATEREQUAL, "20200101", null));
        assertEquals("20200101-20201231", FindClient.matchingKey(Operator.LESSEQUAL, "20201231", "20200101-"));
        assertEquals("20200101-20201231", FindClient.matchingKey(Operator.GREATEREQUAL, "20200101", "-20201231"));
        assertEquals("DOE^J*", FindClient.matchingKey(Operator.BEGINS, "DOE^J", null));
        assertEquals("CT\\MR", FindClient.matchingKey(Operator.EXACTLYIN, "CT MR", null));
        assertEquals("A1", FindClient.matchingKey(Operator.EQUALS, "A1", null));
    }
}
