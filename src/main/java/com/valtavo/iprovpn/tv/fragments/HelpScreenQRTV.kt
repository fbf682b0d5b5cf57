/*
 * Shows a fixed web address as a QR code on a TV help screen. onCreateView inflates the view
 * binding first, so that onViewCreated can then encode the address with ZXing into a 200 by 200
 * bit matrix, turn it into a bitmap and put it in the qrcode image view.
 */
package com.valtavo.iprovpn.tv.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.valtavo.iprovpn.databinding.FragmentHelpScreenQRTVBinding
import com.valtavo.iprovpn.fragments.abstracts.BaseFragment

class HelpScreenQRTV : BaseFragment() {
    lateinit var binding: FragmentHelpScreenQRTVBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHelpScreenQRTVBinding.inflate(inflater)
        return binding.root
    }

    companion object {

        fun newInstance(): HelpScreenQRTV {
            return HelpScreenQRTV()
        }
    }

    override fun setTitleBar() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        generateQRCode()
    }

    fun generateQRCode() {
        val qrCodeWriter = QRCodeWriter()
        try {
            // The bitmap takes its pixel size from this matrix, so these two numbers set the size
            // of the shown image.
            val bitMatrix = qrCodeWriter.encode(
                "https://vpn-provider.example/terms-of-service?device=ios",
                BarcodeFormat.QR_CODE, 200, 200
            )
            val barcodeEncoder = BarcodeEncoder()
            val bitmap = barcodeEncoder.createBitmap(bitMatrix)

            binding.qrcode?.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }
}
