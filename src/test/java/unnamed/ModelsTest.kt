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
        val request = CrossSellRequestModel(
            "brand", listOf(ProductRequestApiModel(7, 70, 2)), 52.5, 13.4, "de", 1, "cart", null, "shop", 12.5,
            openingType = null, excludeProductIds = listOf("9"), orderTime = null, jokerOfferId = null,
            minimumOrderValue = null, globalEntityId = "GE_DE",
        )
        assertEquals(
            """{"brand":"brand","products":[{"id":7,"variation_id":70,"quantity":2,"topping_ids":[]}],"latitude":52.5,""" +
                """"longitude":13.4,"country_code":"de","language_id":1,"feature":"cart","vendor_code":"shop",""" +
                """"basket_value":12.5,"exclude_product_ids":["9"],"ge_id":"GE_DE"}""",
            gson.toJson(request),
        )
        val response = gson.fromJson(
            """{"request_id":"r","strategy":"s","headline":"h","vat_percentage_amount":7.0,"products":null,""" +
                """"ab_test_participated":[{"name":"t","variation":"b"}]}""",
            CrossSellResponseModel::class.java,
        )
        assertEquals("r", response.requestId)
        assertEquals(7.0, response.vatPercentage, 0.0)
        assertEquals("b", response.activeAbTests!!.single().variation)
        assertNull(response.products)
    }

    @Test
    fun snappingLocationEncodesUnderSerialNames() {
        val address = SnappingAddressRequestApiModel(1.0, 2.0)
        val model = SnappingLocationRequestApiModel(address, address, VariationInfoApiModel("v"), "10:00")
        assertEquals(
            """{"current_address":{"latitude":1.0,"longitude":2.0},"last_used_address":{"latitude":1.0,"longitude":2.0},""" +
                """"variation_info":{"variation":"v"},"current_time":"10:00"}""",
            Json.encodeToString(SnappingLocationRequestApiModel.serializer(), model),
        )
    }

    @Test
    fun surveyElementsDecode() {
        val card = Json.decodeFromString(
            CardResponse.serializer(),
            """{"id":"c","components":[{"id":"q","type":"rating"}],"depends_on":{"q":["5"]}}""",
        )
        assertEquals(mapOf("q" to setOf("5")), card.dependsOn())
        val footer = Json.decodeFromString(
            FooterResponse.serializer(),
            """{"type":"button","id":"b","action":"exit","text":[{"language":"en","text":"Bye"}]}""",
        ) as ButtonResponse
        assertEquals(ButtonResponse.Action.EXIT, footer.action)
        assertEquals(emptyMap<String, Set<String>>(), footer.dependsOn())
        assertNull(footer.properties)
        val styled = Json.decodeFromString(
            ButtonResponse.serializer(), """{"id":"b","action":"submit","text":[],"properties":{}}""",
        )
        assertEquals(ButtonResponse.Properties.Style.PRIMARY, styled.properties!!.style)
    }

    @Test
    fun walletModelsDecodeWithGson() {
        val onboarding = gson.fromJson(
            """{"onboarding":[{"imageURL":"i","subTitle":"s","title":"t","action":{"link":"l","linkedText":"k","text":"x"}},""" +
                """{"imageURL":"j","subTitle":"s","title":"u"}],"user":{"hasAcceptedTerms":true,"hasSeenOnboarding":false,""" +
                """"isTnCMandatory":true,"pinStatus":"SET"}}""",
            OnBoardingApiResponse::class.java,
        )
        assertEquals("k", onboarding.onBoardingList[0].actionModel!!.clickableTextKey)
        assertNull(onboarding.onBoardingList[1].actionModel)
        assertEquals(true, onboarding.userConfigs.areTermsAndConditionMandatory)
        val refund = gson.fromJson(
            """{"type":"r","order_code":"o1","refund_amount":4.5,"refund_date":"2026-01-02","is_wallet_limit_fallback_used":true}""",
            WalletRefundNotificationDetails::class.java,
        )
        assertEquals("o1", refund.orderCode)
        assertEquals(true, refund.isWalletLimitFallbackUsed)
        val metadata = gson.fromJson("""{"more_information":{"usageFlags":["TOPUP"]}}""", WalletPaymentInstrumentsMetadata::class.java)
        assertEquals(listOf("TOPUP"), metadata.moreInfo!!.usageFlags)
        assertNull(gson.fromJson("{}", WalletPaymentInstrumentsMetadata::class.java).moreInfo)
    }

    @Test
    fun allergensInfoReadsContent() {
        assertEquals("nuts", gson.fromJson("""{"content":"nuts"}""", CmsAllergensInfo::class.java).getContent())
        assertNull(gson.fromJson("{}", CmsAllergensInfo::class.java).getContent())
    }
}
