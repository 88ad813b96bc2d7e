/*
 * Unit checks of the parsing and validation helpers, run under Robolectric but without the app
 * screens or the stub server. PRODUCT is the shared product JSON that the certification, rebate
 * and pager tests embed under Product.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dravito.beans.ComFunc;
import cn.dravito.beans.CommendPager;
import cn.dravito.domain.Certification;
import cn.dravito.domain.Product;
import cn.dravito.domain.Rebate;
import cn.dravito.util.StringUtils;

import com.ga3.verification.testjni;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Brand and ProductImg are JSON null, and the attributes are listed b before a, so that null
     * handling and key order can be checked.
     */
    private static final String PRODUCT = "{\"Guid\":\"P1\",\"Uid\":\"U1\",\"ProductName\":\"茶\",\"Brand\":null,"
            + "\"Price\":\"9.90\",\"ProductImg\":null,\"Attributes\":{\"b\":\"2\",\"a\":\"1\"}}";

    @Test
    public void emailAndAmountChecks() {
        assertTrue(ComFunc.isEmail("li.si@mail.example"));
        assertFalse(ComFunc.isEmail("li.si@"));
        assertFalse(ComFunc.isEmail("mail.example"));
        assertFalse(ComFunc.isEmail(null));
        // isNumber allows at most two decimals and rejects signs and exponents: 12.50 passes,
        // while 12.345, -5 and 1e3 fail.
        assertTrue(StringUtils.isNumber("12"));
        assertTrue(StringUtils.isNumber("12.50"));
        assertFalse(StringUtils.isNumber("12.345"));
        assertFalse(StringUtils.isNumber("-5"));
        assertFalse(StringUtils.isNumber("1e3"));
        // A blank string counts as empty.
        assertTrue(StringUtils.isEmpty("  "));
    }

    @Test
    public void productParsing() throws Exception {
        Product product = new Product().parse(new JSONObject(PRODUCT));
        assertEquals("9.90", product.getPrice());
        // JSON null fields come out as null, not as the text null.
        assertNull(product.getBrand());
        assertNull(product.getPic());
        // Attributes keep the order given in the JSON rather than sorted order.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(product.getAttributes().keySet().toArray()));
    }

    @Test
    public void certificationAndRebateParsing() throws Exception {
        Certification certification = new Certification().parse(
                new JSONObject("{\"Product\":" + PRODUCT + ",\"IdNo\":\"ID9\"}"));
        // A certification's IdNo replaces the product's Uid, so U1 becomes ID9.
        assertEquals("ID9", certification.getProduct().getUid());
        try {
            // Without IdNo, parsing throws JSONException.
            new Certification().parse(new JSONObject("{\"Product\":" + PRODUCT + "}"));
            throw new AssertionError("IdNo is required");
        } catch (JSONException expected) {
        }
        // Money is kept as given. A missing Money gives the empty string, but an explicit null
        // gives 0.0.
        assertEquals("0.50", new Rebate().parse(new JSONObject("{\"Product\":" + PRODUCT + ",\"Money\":\"0.50\"}")).getRebatePrice());
        assertEquals("", new Rebate().parse(new JSONObject("{\"Product\":" + PRODUCT + "}")).getRebatePrice());
        assertEquals("0.0", new Rebate().parse(new JSONObject("{\"Product\":" + PRODUCT + ",\"Money\":null}")).getRebatePrice());
    }

    @Test
    public void pagerParseAppendsEachPage() throws Exception {
        CommendPager pager = new CommendPager();
        JSONArray page = new JSONArray("[{\"Product\":" + PRODUCT + "},{\"Product\":" + PRODUCT + "}]");
        // Parsing appends rather than replaces, so two pages of two items give four.
        pager.parse(page);
        pager.parse(page);
        assertEquals(4, pager.getCommendList().size());
    }

    @Test
    public void nativeLibraryAnswers() {
        // The native helper's string and int are checked exactly as returned.
        assertEquals("jniinterface stand-in", testjni.getString());
        assertEquals(1, testjni.getInt());
    }
}
