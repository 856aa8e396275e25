/*
 * Pins the JSON wire format of request and response models from several app modules. Some models
 * are checked with Gson and others with kotlinx.serialization, so renamed fields, dropped defaults
 * or changed null handling show up as failures.
 */
package unnamed

import com.google.gson.Gson
import com.taltedex.crosssell.common.data.CrossSellRequestModel
import com.taltedex.crosssell.common.data.CrossSellResponseModel
import com.taltedex.crosssell.common.data.ProductRequestApiModel
import com.taltedex.location.sdk.data.api.addressintelligence.models.SnappingAddressRequestApiModel
import com.taltedex.location.sdk.data.api.addressintelligence.models.SnappingLocationRequestApiModel
import com.taltedex.location.sdk.data.api.addressintelligence.models.VariationInfoApiModel
import com.taltedex.marketing.banner.CmsAllergensInfo
import com.taltedex.survey.data.network.CardResponse
import com.taltedex.survey.data.network.FooterResponse
import com.taltedex.survey.data.network.FooterResponse.ButtonResponse
import com.taltedex.wallet.onboarding.api.model.OnBoardingApiResponse
import com.taltedex.wallet.refund.WalletRefundNotificationDetails
import com.taltedex.wallet.setting.api.model.WalletPaymentInstrumentsMetadata
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ModelsTest {
    private val gson = Gson()

    @Test
    fun crossSellWireFormat() {
        // The nulls passed here are absent from the expected JSON, while topping_ids appears as an
        // empty list even though no toppings are passed.
        val request = CrossSellRequestModel(
            "b", listOf(ProductRequestApiModel(7, 70, 2)), 1.0, 2.0, "de", 1, "cart", null, "shop", 3.0,
            null, null, null, null, null, null, "GE",
        )
        assertEquals(
            """{"brand":"b","products":[{"id":7,"variation_id":70,"quantity":2,"topping_ids":[]}],"latitude":1.0,"longitude":2.0,""" +
                """"country_code":"de","language_id":1,"feature":"cart","vendor_code":"shop","basket_value":3.0,"ge_id":"GE"}""",
            gson.toJson(request),
        )
        // ab_test_participated is read into activeAbTests, and an explicit null for products stays
        // null.
        val response = gson.fromJson(
            """{"products":null,"ab_test_participated":[{"name":"t","variation":"b"}]}""",
            CrossSellResponseModel::class.java,
        )
        assertEquals("b", response.activeAbTests!!.single().variation)
        assertNull(response.products)
    }

    @Test
    fun snappingLocationEncodesUnderSerialNames() {
        // One address fills both current_address and last_used_address.
        val address = SnappingAddressRequestApiModel(1.0, 2.0)
        assertEquals(
            """{"current_address":{"latitude":1.0,"longitude":2.0},"last_used_address":{"latitude":1.0,"longitude":2.0},""" +
                """"variation_info":{"variation":"v"},"current_time":"t"}""",
            Json.encodeToString(SnappingLocationRequestApiModel.serializer(), SnappingLocationRequestApiModel(address, address, VariationInfoApiModel("v"), "t")),
        )
    }

    @Test
    fun surveyElementsDecode() {
        // depends_on decodes from a map of lists into a map of sets: ["5"] becomes setOf("5").
        val card = Json.decodeFromString(CardResponse.serializer(), """{"id":"c","components":[{"id":"q","type":"r"}],"depends_on":{"q":["5"]}}""")
        assertEquals(mapOf("q" to setOf("5")), card.dependsOn())
        // The type field selects the footer subclass, so button gives ButtonResponse, and the
        // action exit reads as EXIT. Because the JSON has no depends_on or properties, these come
        // back as an empty map and null.
        val footer = Json.decodeFromString(FooterResponse.serializer(), """{"type":"button","id":"b","action":"exit","text":[]}""") as ButtonResponse
        assertEquals(ButtonResponse.Action.EXIT, footer.action)
        assertEquals(emptyMap<String, Set<String>>(), footer.dependsOn())
        assertNull(footer.properties)
        // An empty properties object still yields a style, which defaults to PRIMARY.
        val styled = Json.decodeFromString(ButtonResponse.serializer(), """{"id":"b","action":"submit","text":[],"properties":{}}""")
        assertEquals(ButtonResponse.Properties.Style.PRIMARY, styled.properties!!.style)
    }

    @Test
    fun walletModelsDecodeWithGson() {
        // JSON keys differ from property names here: action becomes actionModel, linkedText
        // becomes clickableTextKey, and isTnCMandatory becomes areTermsAndConditionMandatory.
        val onboarding = gson.fromJson(
            """{"onboarding":[{"title":"t","action":{"linkedText":"k"}},{"title":"u"}],"user":{"isTnCMandatory":true}}""",
            OnBoardingApiResponse::class.java,
        )
        assertEquals("k", onboarding.onBoardingList[0].actionModel!!.clickableTextKey)
        // An entry without action leaves actionModel null.
        assertNull(onboarding.onBoardingList[1].actionModel)
        assertEquals(true, onboarding.userConfigs.areTermsAndConditionMandatory)
        // order_code maps to orderCode.
        assertEquals("o", gson.fromJson("""{"order_code":"o"}""", WalletRefundNotificationDetails::class.java).orderCode)
        // more_information maps to moreInfo.
        val metadata = gson.fromJson("""{"more_information":{"usageFlags":["TOPUP"]}}""", WalletPaymentInstrumentsMetadata::class.java)
        assertEquals(listOf("TOPUP"), metadata.moreInfo!!.usageFlags)
    }

    @Test
    fun allergensInfoReadsContent() {
        // The content field is read back through getContent.
        assertEquals("nuts", gson.fromJson("""{"content":"nuts"}""", CmsAllergensInfo::class.java).getContent())
    }
}
