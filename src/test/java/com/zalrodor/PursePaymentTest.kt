/*
 * Exercises paying from a purse. In these tests nobody is signed in at first, so choosing Purse
 * opens an AuthenticationBottomSheet. Its mobile screen asks for an SMS code, and its OTP screen
 * signs the user in. After that, choosing Purse again shows the PursePaymentProviderFragment with
 * a purse picker and a pay button. The helpers find the one fragment of a type, read texts and
 * buttons, tap and then run delayed clicks, and lay out a list so its rows exist. signIn skips the
 * screens by calling the stub's OAuth endpoints and passing the token to an
 * AuthenticationViewModel. The tests also cover invalid numbers, wrong codes, refused and
 * unreachable payments, and a balance refresh.
 */
package com.zalrodor

import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.zalrodor.provider.R
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.repository.ZException
import com.zalrodor.provider.model.response.BasicInfo
import com.zalrodor.provider.view.bottomSheets.AuthenticationBottomSheet
import com.zalrodor.provider.view.bottomSheets.MasterBottomSheet
import com.zalrodor.provider.view.bottomSheets.selectableList.PurseListSelectableBottomSheet
import com.zalrodor.provider.view.fragments.authentication.InitializeAuthenticationFragment
import com.zalrodor.provider.view.fragments.authentication.OTPAuthenticationFragment
import com.zalrodor.provider.view.fragments.payment.PursePaymentProviderFragment
import com.zalrodor.provider.viewModel.AuthenticationViewModel
import com.zalrodor.provider.viewModel.PursePaymentViewModel
import com.zalrodor.toolbox.authenticationViewModel
import com.zalrodor.toolbox.basicInfo
import com.zalrodor.toolbox.instance
import com.zalrodor.toolbox.isValidMobile
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class PursePaymentTest : GatewayTest() {
    /**
     * The same number serves as the stub user, the OTP lookup key and the expected screen text.
     */
    private val mobile = "09121234567"

    /** Runs the delayed posts of row and button clicks (their rate limit is 2 s). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    /**
     * Fails unless exactly one fragment of type T is attached, so each use also checks that no
     * duplicate screen opened.
     */
    private inline fun <reified T> FragmentManager.one(): T = fragments.filterIsInstance<T>().single()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.button(id: Int) = findViewById<ButtonProgress>(id)
    /**
     * Reads the fill colour of an icon drawn as a GradientDrawable; the cast fails for any other
     * drawable.
     */
    private fun colour(img: ImageView) = (img.drawable as GradientDrawable).color!!.defaultColor

    private fun row(root: View, position: Int): View {
        val list = root.findViewById<RecyclerView>(R.id.recycler_view)
        // A RecyclerView creates view holders only once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition gives null and the !! below throws.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(v: View) { v.performClick(); idle() }

    private fun signInSheet(sheet: MasterBottomSheet): AuthenticationBottomSheet {
        choose(sheet, "Purse")
        // The sign-in sheet is added beside the checkout sheet, in the same parent manager, not
        // inside it.
        return sheet.parentFragmentManager.one()
    }

    private fun typeMobile(auth: AuthenticationBottomSheet, number: String): ButtonProgress {
        val screen = auth.childFragmentManager.one<InitializeAuthenticationFragment>().requireView()
        screen.findViewById<EditText>(R.id.edt_username).setText(number)
        // Returns the Next button after clicking it, so callers can read its progress: it shows
        // progress only when the number was sent.
        return screen.button(R.id.btn_next).also { it.performClick() }
    }

    private fun otpScreen(auth: AuthenticationBottomSheet): OTPAuthenticationFragment {
        // The OTP screen appears only after the gateway answers, hence the wait.
        waitFor { auth.childFragmentManager.fragments.any { it is OTPAuthenticationFragment } }
        return auth.childFragmentManager.one()
    }

    /** Signs in through the stand-in alone; the SDK then stores the user's info and token. */
    private fun signIn() {
        post("/rest/v3/oauth/initializeLogin.json", """{"username":"$mobile"}""")
        // The stub exposes the code it would send by SMS, so a token can be issued without the
        // screens; it is read from data.access_token in the reply.
        val token = JSONObject(post("/rest/v3/oauth/issueAccessToken.json",
            """{"username":"$mobile","otp":"${stub.smsCode(mobile)}"}""")).getJSONObject("data").getString("access_token")
        // getBasicInfo fetches the user's info with the token; the shared basicInfo becoming
        // non-null shows that the SDK stored it.
        AuthenticationViewModel(app).getBasicInfo(token)
        waitFor { basicInfo != null }
    }

    @Test
    fun aCustomerSignsInWithTheCodeAndPaysFromTheChosenPurse() {
        // The ids come back in the map's order, as the final balances confirm: main ends at 1000
        // and gift at 25000.
        val (main, gift) = stub.addUser(mobile, "Sara", mapOf("Main" to 1000L, "Gift" to 50000L))
        val sheet = startShown()
        val auth = signInSheet(sheet)
        // Progress on Next shows that a valid number was sent.
        assertTrue(typeMobile(auth, mobile).progressVisibility)
        val otp = otpScreen(auth).requireView()
        assertEquals("The code was sent to $mobile", otp.text(R.id.txt_description))
        otp.findViewById<EditText>(R.id.edt_otp).setText(stub.smsCode(mobile))
        otp.button(R.id.btn_login).performClick()
        // A correct code closes the sign-in sheet once the token and the user's info arrive.
        waitFor { !auth.isAdded }
        assertEquals(listOf("Main", "Gift"), basicInfo!!.purses!!.map { it.name })
        assertEquals(64, instance!!.accessToken.length)

        choose(sheet, "Purse")
        val screen = sheet.childFragmentManager.one<PursePaymentProviderFragment>()
        val v = screen.requireView()
        // Before a pick, the caption is the first purse, Main, and the pay label is the request's
        // 25000 grouped with a Pay prefix.
        assertEquals(listOf("ZalroDor purse", "Main", " 0 Toman", "Pay 25,000 Toman"), listOf(v.text(R.id.txt_title),
            v.text(R.id.txt_caption), v.text(R.id.txt_description), v.button(R.id.btn_pay).text))
        // Tapping the input holder opens the purse list as a child sheet of the payment screen.
        tap(v.findViewById(R.id.input_holder))
        val list = screen.childFragmentManager.one<PurseListSelectableBottomSheet>().requireView()
        assertEquals("Select a purse", list.text(R.id.txt_header))
        assertEquals(2, list.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        // Row 1 is Gift, the second purse in basicInfo's order.
        val giftRow = row(list, 1)
        tap(giftRow)
        assertEquals(listOf("Gift", " 50,000 Toman"), listOf(v.text(R.id.txt_caption), v.text(R.id.txt_description)))
        // The chosen row's icon colour carries over to the payment screen's icon.
        assertEquals(colour(giftRow.findViewById(R.id.img_method)), colour(v.findViewById(R.id.img_icon)))

        v.button(R.id.btn_pay).performClick()
        waitFor { receipts.isNotEmpty() }
        assertEquals(25000L, receipts.single().first.amount)
        assertEquals("Purse", receipts.single().first.provider)
        // The 25000 is taken from Gift, which leaves 50000 - 25000 = 25000, while Main keeps its
        // 1000.
        assertEquals(listOf(1000L, 25000L), listOf(stub.balance(main), stub.balance(gift)))
    }

    @Test
    fun withoutATokenPurseOpensTheSignInWhichSendsOnlyAValidNumber() {
        // Accepted forms are the eleven-digit 09 number and its +98 and 0098 forms. Rejected ones
        // lack the 0, are one digit short or long, start with 08, hold a letter or have a leading
        // space.
        assertTrue(listOf(mobile, "+989121234567", "00989121234567").all { it.isValidMobile() })
        assertFalse(listOf("", "9121234567", "0912123456", "091212345678", "08121234567", "0912123456a", " $mobile")
            .any { it.isValidMobile() })

        val sheet = startShown()
        val auth = signInSheet(sheet)
        assertEquals("Sign in", auth.requireView().text(R.id.txt_header))
        // The payment screen is not added until sign-in succeeds.
        assertTrue(sheet.childFragmentManager.fragments.none { it is PursePaymentProviderFragment })
        // Neither invalid number turns on Next's progress.
        for (number in listOf("", "0912123")) assertFalse(typeMobile(auth, number).progressVisibility)
        idle()
        // After delayed work has run, no OAuth request has reached the stub, so invalid numbers
        // are never sent.
        assertTrue(stub.requests.none { "oauth" in it })
    }

    @Test
    fun aWrongCodeShowsItsErrorButDeniedAccessShowsNoToast() {
        stub.addUser(mobile, "Sara", mapOf("Main" to 1000L))
        val auth = signInSheet(startShown())
        typeMobile(auth, mobile)
        val otp = otpScreen(auth)
        otp.requireView().findViewById<EditText>(R.id.edt_otp).setText("wrong")
        otp.requireView().button(R.id.btn_login).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The verification code isn't valid.", ShadowToast.getTextOfLatestToast())
        // A wrong code stops the button's progress, leaves the token null and keeps the sign-in
        // sheet open.
        assertFalse(otp.requireView().button(R.id.btn_login).progressVisibility)
        assertNull(instance!!.accessToken)
        assertTrue(auth.isAdded)

        var type: String? = null
        // The observer records the error type that the model reports for a stale token.
        otp.authenticationViewModel!!.withExceptionHandler(otp, Observer<ZException> { type = it.type })
        otp.authenticationViewModel!!.getBasicInfo("stale")
        waitFor { type == "OauthAccessDenied" }
        // The count stays at the one wrong-code toast, so OauthAccessDenied reaches the observer
        // without a toast.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aRefusedPursePaymentStopsTheProgressAndShowsTheMessage() {
        // single() checks that the user has exactly one purse and yields its id.
        val main = stub.addUser(mobile, "Sara", mapOf("Main" to 1000L)).single()
        val sheet = startShown()
        signIn()
        choose(sheet, "Purse")
        val pay = sheet.childFragmentManager.one<PursePaymentProviderFragment>().requireView().button(R.id.btn_pay)
        pay.performClick()
        // Progress shows right after the click, before the gateway answers.
        assertTrue(pay.progressVisibility)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The purse doesn't have enough balance.", ShadowToast.getTextOfLatestToast())
        assertFalse(pay.progressVisibility)
        // A refused payment leaves the balance untouched and gives the merchant no receipt.
        assertEquals(1000L, stub.balance(main))
        assertTrue(receipts.isEmpty())

        stub.shutdown() // the gateway can't be reached, then there is no network: the same stop and a message
        // idle() lets the 2 s click rate limit pass, so the next tap is not ignored.
        idle(); pay.performClick()
        waitFor { !pay.progressVisibility }
        // Matches the default message that SheetRulesTest expects from an empty error body.
        assertEquals("unknown error", ShadowToast.getTextOfLatestToast())
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        idle(); pay.performClick()
        waitFor { !pay.progressVisibility }
        // One toast for each of the three attempts: the refusal, the unreachable gateway and the
        // missing network.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun theBalanceRefreshReadsOnePurseFromTheGateway() {
        val (_, gift) = stub.addUser(mobile, "Sara", mapOf("Main" to 1000L, "Gift" to 50000L))
        // init sets up the SDK without starting a payment; signIn then stores the user's token.
        ZalroDor.init(app)
        signIn()
        // A Purse holding only the id is enough, since the model reads that purse's balance from
        // the gateway.
        val stale = BasicInfo.Purse().apply { id = gift }
        val model = PursePaymentViewModel(app)
        model.getPurseBalances(stale)
        waitFor { model.balanceMutableLiveData.value != null }
        assertEquals(50000L, model.balanceMutableLiveData.value!!.balance)
        assertEquals(gift, model.balanceMutableLiveData.value!!.id)
        // The last request is the balance path for that one purse id.
        assertEquals("/rest/v3/purse/balance/$gift.json", stub.requests.last())
    }
}
