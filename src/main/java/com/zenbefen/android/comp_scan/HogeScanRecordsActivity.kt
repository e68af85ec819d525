/*
 * Lists stored scan records from ScanRecordRepository in a RecyclerView and lets the user reopen,
 * delete or clear them. The records list is passed to the adapter and edited in place by the
 * delete and clear-all handlers. Those handlers also update the repository and toggle the empty
 * view. Tapping a record either closes this screen, defers to Router, or shows the text in a
 * dialog.
 */
package com.zenbefen.android.comp_scan

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import unnamed.ActivityScanRecordsBinding
import unnamed.CustomDialog
import unnamed.DialogHelper
import unnamed.FlutterBoostHost
import unnamed.Router
import unnamed.ScanRecordAdapter
import unnamed.ScanRecordRepository
import unnamed.ScanRecordsViewModel
import unnamed.SystemUtil
import unnamed.ToastUtils

/**
 * 扫描记录
 *
 */
@Route(path = "/scan/records")
class HogeScanRecordsActivity : BaseMvvmActivity<ActivityScanRecordsBinding, ScanRecordsViewModel>() {

    override val layoutId: Int
        get() = R.layout.activity_scan_records

    override val viewModelClass: Class<ScanRecordsViewModel>
        get() = ScanRecordsViewModel::class.java

    override fun initView() {
        // 修改顶部距离
        (binding.titleBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            SystemUtil.statusBarHeight

        //Adapter和RecyclerView
        val adapter = ScanRecordAdapter()
        binding.recyclerView.adapter = adapter

        // Records may be null, and the empty view is hidden only when it holds at least one item.
        val records = ScanRecordRepository.instance.records
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        adapter.setData(records)
        if (!records.isNullOrEmpty()) {
            binding.emptyView.visibility = View.GONE
        }

        //列表出点击事件，扫码成功后的处理
        adapter.setOnItemClickListener { _, item, _ ->

            //1.容器内部处理
            if (item.content == "/scan/ScanStyle1" || item.content == "/scan/ScanStyle1".replace(
                    "/",
                    ""
                )
            ) {
                // Content matching this scanner's route, with or without slashes
                // ("/scan/ScanStyle1" or "scanScanStyle1"), just finishes the records screen.
                finish()
                return@setOnItemClickListener
            }

            //2.使用路由默认处理
            if (Router.instance.canOpen(item.content, this@HogeScanRecordsActivity)) {
                // When Router.canOpen reports true, the tap needs no further handling here.
                return@setOnItemClickListener
            }

            //3.弹框提示
            val topActivity = FlutterBoostHost.instance().currentActivity()
            // Content that no route accepts is shown as plain text in a dialog on the current top
            // activity.
            DialogHelper.instance.showDialog(topActivity, message = item.content)
        }

        //删除按钮点击事件
        adapter.setOnDeleteListener { adapter, item, position ->
            //1.数据库删除
            ScanRecordRepository.instance.delete(item.timestamp)

            //2.Adapter删除
            records?.let {
                // The record is deleted from the repository by its timestamp and then removed from
                // the local list; the empty view reappears once the last item is gone.
                records.remove(item)
                if (records.isNullOrEmpty()) {
                    binding.emptyView.visibility = View.VISIBLE
                }
            }
            // Notifying only the removed row updates that position without rebinding the whole
            // list.
            adapter.notifyItemRemoved(position)
        }

        //点击事件
        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        //全部删除
        binding.clearAllButton.setOnClickListener {
            showConfirmDialog(
                this,
                onConfirm = {
                    ScanRecordRepository.instance.clearAll { result ->

                        //清空列表
                        records?.removeAll(records)
                        // Runs in clearAll's callback after the repository finishes; the list is
                        // emptied and redrawn at once, and the callback's result text becomes the
                        // toast.
                        adapter.notifyDataSetChanged()
                        binding.emptyView.visibility = View.VISIBLE

                        ToastUtils.instance.show(result, Gravity.CENTER)
                    }
                }
            )
        }
    }


    /**
     * 删除提示弹框
     */
    private fun showConfirmDialog(
        from: Activity,
        title: String = "确认删除？",
        positive: String = "确认",
        negative: String = "取消",
        onConfirm: () -> Unit
    ) {
        // The positive button dismisses the dialog before running onConfirm; the negative button
        // only dismisses it.
        CustomDialog.Builder(from)
            .setTitle(title)
            .setPositiveButton(positive) { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .setNegativeButton(negative) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }
}
