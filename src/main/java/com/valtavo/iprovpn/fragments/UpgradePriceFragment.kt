/*
 * Shows the upgrade plans and runs the purchase. The view model's product list arrives first, and
 * only then is a Google Play BillingClient connected. It queries in-app and subscription SKU
 * details for the identifiers stored in preferences and turns them into selectable price rows. The
 * subscribe button launches the billing flow for the selected SKU. The purchase callback builds a
 * Base64 receipt and passes it to the view model's createSubscription, and the subscription
 * observer saves the result to preferences and closes the screen. featuresList,
 * featuresListSorted, selectPriceList, skuDetailsList and selectedPosition are shared between the
 * billing callbacks and the click listeners.
 */
package com.valtavo.iprovpn.fragments

import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.valtavo.iprovpn.R
import com.valtavo.iprovpn.activities.MainActivity
import com.valtavo.iprovpn.adapters.UpgradeFeaturesListAdapter
import com.valtavo.iprovpn.adapters.UpgradePriceListAdapter
import com.valtavo.iprovpn.beans.ProductFeatures
import com.valtavo.iprovpn.beans.Server
import com.valtavo.iprovpn.beans.UpgradePriceList
import com.valtavo.iprovpn.databinding.FragmentUpgradePriceBinding
import com.valtavo.iprovpn.dialogs.DialogsBox
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment
import com.valtavo.iprovpn.ui.views.BottomBar
import com.valtavo.iprovpn.ui.views.TitleBar
import com.valtavo.iprovpn.utils.SnackBarUtils
import com.valtavo.iprovpn.viewmodels.UpgradePriceViewModel

import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives purchase results through PurchasesUpdatedListener, because setupBillingClient registers
 * this fragment as the client's listener.
 */
class UpgradePriceFragment : BaseFragment(), PurchasesUpdatedListener {
    lateinit var binding: FragmentUpgradePriceBinding
    lateinit var upgradeFeaturesListAdapter: UpgradeFeaturesListAdapter
    lateinit var upgradePriceListAdapter: UpgradePriceListAdapter
    lateinit var upgradePriceViewModel: UpgradePriceViewModel
    /**
     * Set by initProductList in the order returned by the two queries, in-app first and then
     * subscriptions. Each row of selectPriceList is built from this list in the same order, so one
     * index addresses both.
     */
    private var skuDetailsList: List<SkuDetails>? = null
    private lateinit var billingClient: BillingClient
    /**
     * Appended from preferences on every onLoadProducts call and never cleared.
     */
    val featuresList = arrayListOf<ProductFeatures>()
    /**
     * Holds the entries of featuresList reordered to follow skuDetailsList, so a row index can
     * look up that plan's features.
     */
    val featuresListSorted = arrayListOf<ProductFeatures>()
    var selectPriceList = arrayListOf<UpgradePriceList>()
    /**
     * Index of the chosen row, shared by selectPriceList, skuDetailsList and featuresListSorted.
     */
    var selectedPosition: Int = 0

    var mDialogBoxes: DialogsBox? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUpgradePriceBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upgradePriceViewModel = UpgradePriceViewModel(getMainActivity())
        mDialogBoxes = DialogsBox()
        // The progress dialog is hidden by whichever observer or billing step finishes or fails
        // first.
        mDialogBoxes?.showProgress(getMainActivity(), "", R.string.loading)
        upgradePriceViewModel.products()
        // Adapters must exist before setObserver and clickListeners, because both touch
        // upgradeFeaturesListAdapter and upgradePriceListAdapter.
        setAdapters()
        setObserver()
        clickListeners()
    }

    override fun setTitleBar() {
    }

    private fun setObserver() {
        // Observers are bound to the activity's lifecycle, not the fragment view's.
        upgradePriceViewModel.mutableLiveDataProducts.observe(getMainActivity()) {
            val features = it.data
            if (features != null) {
                mDialogBoxes?.hideProgress()
                if (features.isNotEmpty()) {
                    upgradeFeaturesListAdapter.data.clear()
                    // Until billing details arrive, the first product's features are shown;
                    // getOrNull passes null instead of throwing when that entry has no features.
                    upgradeFeaturesListAdapter.setNewInstance(features.getOrNull(0)?.features)
                    upgradeFeaturesListAdapter.notifyDataSetChanged()
                }
                // Each non-null emission builds and connects a new BillingClient, replacing the
                // field.
                setupBillingClient()
            }
        }

        upgradePriceViewModel.mutableLiveDataProductsError.observe(getMainActivity()) {
            if (it) {
                mDialogBoxes?.hideProgress()
                SnackBarUtils.showSnackBar(
                    view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG
                )
            }
        }

        // Handles a successful createSubscription response by saving product, WireGuard, protocol
        // and server data. Product, WireGuard and server data are saved only when present.
        upgradePriceViewModel.mutableLiveDataSubscription.observe(getMainActivity()) {
            if (it.product != null) {
                prefHelper.saveProduct(it.product)
            }

            if (it.wireguard != null) {
                prefHelper.saveWireGuard(it.wireguard)
            }
            prefHelper.saveAvailableProtocols(it.available_protocols)
            prefHelper.saveEnabledProtocols(it.enabled_protocols)
            if (it.data != null) {
                prefHelper.saveServerData(it.data!!)
            }
            mDialogBoxes?.hideProgress()
            // Reuses the close button's back-stack logic to leave the screen.
            binding.ivCancel.performClick()
            // server and toConnect come from the companion values set in newInstance.
            if (toConnect) {
                prefHelper.setServerObject(server)
                MainActivity.callBacks?.onServerSelected(server)
            }
        }

        upgradePriceViewModel.mutableLiveDataSubscriptionError.observe(getMainActivity()) {
            if (it) {
                mDialogBoxes?.hideProgress()
                SnackBarUtils.showSnackBar(
                    view, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG
                )

            }
        }
    }

    private fun setupBillingClient() {
        Log.d(tag, "setupBillingClient")
        // Registering this fragment as the listener routes purchase results to onPurchasesUpdated.
        billingClient =
            BillingClient.newBuilder(requireActivity()).setListener(this).enablePendingPurchases()
                .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag, "onBillingSetupFinished")
                    Log.d(tag, "BILLING | startConnection | RESULT OK")
                    // Products load only on an OK setup result. Other codes and disconnects are
                    // just logged and nothing retries.
                    onLoadProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(tag, "BILLING | onBillingServiceDisconnected | DISCONNECTED")
            }
        })
    }

    private fun onLoadProducts() {
        for (productFeatures in prefHelper.getFeaturesData()) {
            featuresList.add(productFeatures)
        }
        // Features without an identifier are skipped, so they never become SKUs.
        val skuInAppList = featuresList.mapNotNull { it.identifier }
        val skuList: MutableList<SkuDetails> = mutableListOf()
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()

        // The same builder and SKU list are reused, and only the type is switched to SUBS before
        // the second query.
        skuDetailsParamsBuilder.setSkusList(skuInAppList).setType(BillingClient.SkuType.INAPP)

        // The subscription query is nested in the in-app callback, so skuList always holds in-app
        // details before subscription details.
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build()) { billingResult, skuDetailsRegularList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsRegularList != null) {
                for (skuDetailsRegular in skuDetailsRegularList) {
                    skuList.add(skuDetailsRegular)
                }
            }
            skuDetailsParamsBuilder.setType(BillingClient.SkuType.SUBS)
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build()) { billingResultSub, skuDetailsSubList ->
                if (billingResultSub.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsSubList != null) {
                    for (skuDetailsRegular in skuDetailsSubList) {
                        skuList.add(skuDetailsRegular)
                    }
                    // initProductList runs only when the subscription query returns OK. An in-app
                    // failure just leaves those SKUs out.
                    initProductList(skuList)
                }
            }
        }
    }

    /**
     * Called from the billing callback, which is why the adapter updates below are posted with
     * runOnUiThread.
     */
    private fun initProductList(skuDetailsList: List<SkuDetails>?) {
        if (featuresList.isEmpty()) {
            mDialogBoxes?.hideProgress()
        }
        this.skuDetailsList = skuDetailsList
        if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
            // Orders features by SKU. For example, SKUs [b, a] and features [a, b] give sorted [b,
            // a]; a feature whose identifier appears twice in featuresList is appended twice.
            for (skuDetail in skuDetailsList) {
                for ((index, features) in featuresList.withIndex()) {
                    if (skuDetail.sku == features.identifier) {
                        featuresListSorted.add(featuresList[index])
                    }
                }
            }
            for ((index, skuDetail) in skuDetailsList.withIndex()) {
                // Only one row starts enabled: the second row when there are two or more SKUs,
                // otherwise the first. With three SKUs, row 1 is enabled.
                val isEnabled = if (skuDetailsList.size > 1) {
                    index == 1
                } else {
                    index == 0
                }
                // freeTrialPeriod is an ISO 8601 period. Only three days and one week get a label;
                // any other value gives an empty label.
                val isFreeTrial = when (skuDetail.freeTrialPeriod) {
                    "P3D" -> {
                        "Free for 3 days"
                    }
                    "P1W" -> {
                        "Free for 7 days"
                    }
                    else -> {
                        ""
                    }
                }
                selectPriceList.add(
                    UpgradePriceList(
                        skuDetail.title,
                        skuDetail.description,
                        skuDetail.price,
                        isFreeTrial,
                        isEnabled,
                        index
                    )
                )
            }

            // Leaves selectedPosition at the last enabled row, which after the loop above is 1 or
            // 0.
            for ((index, selectPriceList) in selectPriceList.withIndex()) {
                if (selectPriceList.isEnabled) {
                    selectedPosition = index
                }
            }
            requireActivity().runOnUiThread {
                upgradeFeaturesListAdapter.data.clear()
                // Shows the features for the row enabled by default, index 1 when more than one
                // feature exists.
                if (featuresList.size > 1) {
                    upgradeFeaturesListAdapter.setNewInstance(featuresListSorted[1].features)
                } else {
                    if (featuresList.isNotEmpty()) {
                        upgradeFeaturesListAdapter.setNewInstance(featuresListSorted[0].features)
                    }
                }
                upgradePriceListAdapter.data.clear()
                upgradePriceListAdapter.setNewInstance(selectPriceList)
                upgradePriceListAdapter.notifyDataSetChanged()
                mDialogBoxes?.hideProgress()
            }
        }
    }

    private fun setAdapters() {
        upgradeFeaturesListAdapter = UpgradeFeaturesListAdapter(
            getMainActivity(), R.layout.item_upgrade_list, arrayListOf()
        )

        upgradePriceListAdapter = UpgradePriceListAdapter(
            getMainActivity(), R.layout.item_select_upgrade_list, arrayListOf()
        )
        binding.rvPaymentList.layoutManager =
            LinearLayoutManager(getMainActivity(), RecyclerView.VERTICAL, false)
        binding.rvPaymentList.adapter = upgradePriceListAdapter
    }

    private fun clickListeners() {
        // Pops back to the screen that opened the upgrade. For example, if the top is
        // SearchServerFragment over ServerGroupFragment over ServerListFragment, three pops are
        // made; any other top fragment pops nothing.
        binding.ivCancel.setOnClickListener {
            when (fragmentNavigator.topFragment) {
                is UpgradePriceFragment -> {
                    fragmentNavigator.popBackStack()
                }
                is ServerGroupFragment -> {
                    fragmentNavigator.popBackStack()
                    if (fragmentNavigator.topFragment is ServerListFragment) {
                        fragmentNavigator.popBackStack()
                    }
                }
                is ServerListFragment -> {
                    fragmentNavigator.popBackStack()
                }
                is SearchServerFragment -> {
                    fragmentNavigator.popBackStack()
                    if (fragmentNavigator.topFragment is ServerListFragment) {
                        fragmentNavigator.popBackStack()
                    } else if (fragmentNavigator.topFragment is ServerGroupFragment) {
                        fragmentNavigator.popBackStack()
                        if (fragmentNavigator.topFragment is ServerListFragment) {
                            fragmentNavigator.popBackStack()
                        }
                    }
                }
            }
        }

        binding.btnSubscribe.setOnClickListener {
            // Does nothing until SKU details have loaded. selectedPosition indexes skuDetailsList
            // directly, matching the row order shown.
            if (skuDetailsList != null && skuDetailsList!!.isNotEmpty()) {
                val purchaseParams =
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList!![selectedPosition])
                        .build()
                billingClient.launchBillingFlow(
                    requireActivity(),
                    purchaseParams
                ) // Launch the billing flow
            }
        }


        upgradePriceListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A tap on a new row sets isEnabled on only that row and swaps in the features at
                // the same index of featuresListSorted. That is null when that index has no entry.
                // The list is redrawn even when the tapped row was already selected.
                if (selectedPosition != position) {
                    selectedPosition = position
                    for ((index, selectPriceList) in selectPriceList.withIndex()) {
                        if (index == selectedPosition) {
                            selectPriceList.isEnabled = true
                            upgradeFeaturesListAdapter.setNewInstance(featuresListSorted.getOrNull(index)?.features)
                        } else {
                            selectPriceList.isEnabled = false
                        }
                    }
                }
                upgradePriceListAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Hides the title and bottom bars for a full-screen layout.
     */
    private fun setupUI(title: TitleBar, bottomBar: BottomBar) {
        title.hideTitleBar()
        bottomBar.hideBottomBar()
    }

    companion object {
        /**
         * Kept in the companion rather than fragment arguments, so the values are shared by every
         * instance and are overwritten by each newInstance call before the fragment is created.
         */
        lateinit var server: Server
        var toConnect: Boolean = false
        fun newInstance(server: Server, toConnect: Boolean): UpgradePriceFragment {
            this.server = server
            this.toConnect = toConnect
            return UpgradePriceFragment()
        }
    }

    /**
     * Parsing and the backend call need a non-empty list. Acknowledgement is attempted regardless
     * of the billing response code.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (purchases != null && purchases.isNotEmpty()) {
            parseDataAndMakeApiCall(purchases)
        }
        acknowledgePurchases(purchases)
    }

    private fun acknowledgePurchases(purchases: MutableList<Purchase>?) {
        // Only the first purchase is considered. It is acknowledged only if it is in the PURCHASED
        // state and not yet acknowledged, and the result is only logged.
        val purchase = purchases?.first()
        if (purchase != null && !purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        ) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(
                purchase.purchaseToken
            ).build()

            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(tag,"AcknowledgePurchases success, responseCode: ${billingResult.responseCode}")
                } else {
                    Log.d(tag,"Can't allowMultiplePurchases, responseCode: ${billingResult.responseCode}")
                }
            }
        }
    }

    private fun parseDataAndMakeApiCall(purchases: MutableList<Purchase>) {
        try {
            // Gson serializes the Purchase objects' fields by reflection, so the nested object
            // names below follow that serialized layout. Any missing key throws a JSONException
            // and is caught below.
            val mData = JSONArray(Gson().toJson(purchases)).getJSONObject(0)
            val mDataJsonObject =
                mData.getJSONObject("zzc").getJSONObject("nameValuePairs")
            val orderId = mDataJsonObject.getString("orderId")
            val productId = mDataJsonObject.getString("productId")
            val packageName = mDataJsonObject.getString("packageName")
            val purchaseToken = mDataJsonObject.getString("purchaseToken")
            // Takes the text after the last dot: "a.b.monthly" gives "monthly". With no dot,
            // lastIndexOf returns -1 and the whole id is kept.
            val productIdFirstletter = productId.substring(productId.lastIndexOf('.') + 1)

            val jsonObject = JSONObject()
            jsonObject.put("orderId", orderId)
            jsonObject.put("productId", productId)
            jsonObject.put("packageName", packageName)
            jsonObject.put("purchaseToken", purchaseToken)
            // The receipt is the four purchase fields as a JSON object, UTF-8 encoded, then Base64
            // encoded with flag value 1.
            val receiptData: String =
                Base64.encodeToString(jsonObject.toString().toByteArray(charset("UTF-8")), 1)
            createSubscription(orderId, receiptData, productId)
        } catch (e: Exception) {
            // On any failure, createSubscription is not called, so no progress dialog is shown and
            // the user sees no error.
            e.printStackTrace()
        }
    }

    private fun createSubscription(
        orderId: String,
        receiptData: String,
        productId: String
    ) {
        // The progress dialog stays until the subscription success or error observer hides it.
        mDialogBoxes?.showProgress(getMainActivity(), "", R.string.loading)
        upgradePriceViewModel.createSubscription(
            orderId,
            receiptData,
            productId
        )
    }
}
