/*
 * Checks the parsing and formatting rules under the sheet, without the stub: which payment methods
 * AuthorityInfo keeps and when it forces one, and which purses and cards BasicInfo keeps. It also
 * checks how ZException reads an error body, how a repository unwraps data or wraps a failure, how
 * requests serialize and how amounts are formatted. The methods helper builds an AuthorityInfo
 * from provider:status pairs, so each case fits on one line.
 */
package com.zalrodor

import com.zalrodor.provider.core.repository.RepositoryCallback
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.core.toCurrency
import com.zalrodor.provider.model.response.AuthorityInfo
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.repository.CheckoutRepository
import com.zalrodor.provider.repository.paymentRequest.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the payment sheet rests on. */
@RunWith(RobolectricTestRunner::class)
class SheetRulesTest {

    /**
     * Each argument, such as "USSD:disabled", is split at the colon into provider and status and
     * becomes one method with a fixed title, description and icon.
     */
    private fun methods(vararg providerStatus: String): AuthorityInfo = AuthorityInfo().toDeserialize(
        """{"paymentMethods":[${providerStatus.joinToString { p -> p.split(":").let {
            """{"provider":"${it[0]}","title":"t","description":"d","icon":"i","status":"${it[1]}"}""" } }}]}""")

    @Test
    fun unavailableUssdIsHiddenAndOnlyALoneAvailableMethodIsForced() {
        // Only the disabled USSD is dropped: a disabled Emz stays, and so does an available
        // lowercase ussd.
        assertEquals(listOf("Shetab", "Emz"),
            methods("Shetab:available", "USSD:disabled", "Emz:disabled").paymentMethods!!.map { it.provider })
        assertEquals(listOf("ussd"), methods("ussd:available").paymentMethods!!.map { it.provider })
        // A force provider exists only when exactly one method is available: Shetab here. None
        // available, or two available, gives false.
        assertTrue(methods("Shetab:available", "USSD:disabled").hasForceProvider)
        assertFalse(methods("Shetab:disabled").hasForceProvider)
        assertFalse(methods("Shetab:available", "Emz:available").hasForceProvider)
    }

    @Test
    fun basicInfoHidesPurse99AndKeepsOnlyActivePersonalCards() {
        val info = BasicInfo().toDeserialize<BasicInfo>("""{"purses":[{"purse":1},{"purse":99}],"cards":[
            {"pan":"a","is_legal":false,"status":"Active"},{"pan":"b","is_legal":true,"status":"Active"},
            {"pan":"c","is_legal":false,"status":"Blocked"}]}""")
        // Purse 99 is dropped while parsing; of the three cards, only the non-legal Active one
        // stays.
        assertEquals(listOf(1), info.purses!!.map { it.id })
        assertEquals(listOf("a"), info.cards!!.map { it.pan })
    }

    @Test
    fun errorsAreReadFromMetaOrTheTopLevelAndAnEmptyOrNonJsonBodyGivesTheDefaults() {
        // Fields are read from meta when it is present, and from the top level otherwise.
        val meta = ZException.buildThrowable("""{"meta":{"code":410,"error_type":"AuthorityPaid","error_message":"paid"}}""")
        assertEquals(listOf(410, "AuthorityPaid", "paid"), listOf(meta.code, meta.type, meta.message))
        assertEquals("Top", ZException.buildThrowable("""{"error_type":"Top"}""").type)
        val empty = ZException.buildThrowable("")
        // An empty body gives code -100, type unknown and the message unknown error; a non-JSON
        // body gives the same type.
        assertEquals(listOf(-100, "unknown", "unknown error"), listOf(empty.code, empty.type, empty.localizationMessage))
        assertEquals("unknown", ZException.buildThrowable("<html>502 Bad Gateway</html>").type)
    }

    @Test
    fun aRepositoryUnwrapsDataAndTurnsAFailureIntoAZException() {
        var info: AuthorityInfo? = null
        var error: ZException? = null
        // The repository's own authority, A7, wins over the A1 in the reply, while the amount
        // comes from data.
        val repository = CheckoutRepository(RuntimeEnvironment.getApplication(), "A7")
        repository.callback = object : RepositoryCallback<AuthorityInfo> {
            override fun onResponse(result: AuthorityInfo) { info = result }
            override fun onFailure(ex: ZException) { error = ex }
        }
        // onSuccess is called directly with a status and a body, so no network is involved.
        repository.onSuccess(200, """{"data":{"authority":"A1","amount":500}}""")
        assertEquals(listOf("A7", 500L), listOf(info!!.authority, info!!.amount))
        assertNull(error)

        // The failure body is parsed by buildThrowable's rules and reaches the callback's
        // onFailure.
        repository.onFailure(404, """{"meta":{"error_type":"TransactionInvalidSession"}}""")
        assertEquals("TransactionInvalidSession", error!!.type)
    }

    @Test
    fun requestsSerializeTheirOwnKeys() {
        // Each request serializes only its own keys; the payment request uses capitalised names in
        // a fixed order.
        assertEquals("""{"authority":"A1"}""", Request.asAuthority("A1").serialize)
        assertEquals("""{"MerchantID":"m","Amount":10,"Description":"d","CallbackURL":"c"}""",
            Request.asPaymentRequest("m", 10L, "c", "d").serialize)
    }

    @Test
    fun amountsAreGroupedAndTheUnitSetApart() {
        // Digits are grouped by three with commas; a unit adds a leading space and follows the
        // number, and a prefix goes before it.
        assertEquals("1,234,567", 1234567L.toCurrency())
        assertEquals(" 1,234,567 Toman", 1234567L.toCurrency("Toman"))
        assertEquals("Pay 500 Toman", 500L.toCurrency("Toman", "Pay"))
    }
}
