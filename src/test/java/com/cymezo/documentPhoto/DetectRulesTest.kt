/*
 * Opens the detail screen straight from a hand-made check result for spec 5 and reads each row's
 * value and verdict side by side. The spec supplies the shown values, such as the 10 ～ 40 KB
 * range. The PhotoCheck flags supply the verdicts. The list at the bottom shows each SpecResult
 * with its own flag, in the order given.
 */
package com.cymezo.documentPhoto

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.model.http.PhotoCheck
import com.cymezo.idPhotoVerify.model.http.SpecResult
import com.cymezo.idPhotoVerify.ui.detection.DetectDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The compliance check's verdicts as the detail screen classifies them: each item passed or failed on its own, per the spec's bounds. */
@RunWith(RobolectricTestRunner::class)
class DetectRulesTest : ServerTest() {

    @Test
    fun eachCheckedItemShowsItsOwnVerdict() {
        val spec = spec(5)
        val result = CheckResult(false, mutableListOf(SpecResult("像素尺寸 295×413", true), SpecResult("文件大小 52 KB", false)),
            PhotoCheck(pxAndMm = true, fileSize = false, photoFormat = true))
        val detail = launch(DetectDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DetectDetailActivity::class.java)
            .putExtra("spec", spec).putExtra("check result", result))
        // row joins a value view's text and a verdict view's text with one space, e.g. "295 × 413
        // px" and "通过" give "295 × 413 px 通过".
        fun row(name: Int, verdict: Int) = listOf(detail.findViewById<TextView>(name).text, detail.findViewById<TextView>(verdict).text).joinToString(" ")

        assertEquals("295 × 413 px 通过", row(R.id.detection_info_px_tv, R.id.detection_info_px_result))
        // There is no separate paper flag, yet the millimetre row passes like the pixel row, so
        // both rows take their verdict from pxAndMm = true.
        assertEquals("25 × 35 mm 通过", row(R.id.detection_info_paper_tv, R.id.detection_info_paper_result))
        // fileSize = false fails this row even though pxAndMm and photoFormat pass.
        assertEquals("10 ～ 40 KB 不通过", row(R.id.detection_info_file_len_tv, R.id.detection_info_file_len_result))
        assertEquals("jpg 通过", row(R.id.detection_info_format_tv, R.id.detection_info_format_result))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.detection_info_file_len_tv_title).visibility)
        val list = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.detectResultList)
        assertEquals(listOf("像素尺寸 295×413 通过", "文件大小 52 KB 不通过"), (0..1).map { i ->
            row(list, i).let { it.findViewById<TextView>(R.id.title).text.toString() + " " + it.findViewById<TextView>(R.id.result).text } })
    }
}
