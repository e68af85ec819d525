/*
 * Runs the home screen: it builds one child fragment per configured page, keeps the selected one
 * visible, and drives a bottom tab bar. That bar is either the one in the fragment's own layout or
 * a separate binding added straight to the activity window, depending on the style the view model
 * reports. A tab click is routed by the page's transition: tab pages are shown and hidden through
 * the child fragment manager, present and push pages open a transparent Flutter activity, and any
 * other page opens its outlink and then restores the old selection. Sticky bus events can select a
 * tab by index or by sign; selection by sign first writes the incoming params into the Flutter
 * fragment's arguments. Advertisement floats are downloaded one after another and, after the last
 * one, shown in an overlay window, which onDestroy removes together with the window-level tab bar.
 */
package unnamed

import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zenbefen.android.lib_architecture.model.AdFloat
import com.zenbefen.android.lib_architecture.model.PageInfo
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.lib_hogeview.view.HogeImageView
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.model.FileAdFloatHolder
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.max
import org.json.JSONObject

class HomeFragment : BaseFragment<FragmentHomeBinding, HomeViewModel>() {
  companion object {
    /**
     * Lives in the companion object, so it is shared by every HomeFragment instance. It holds the
     * views this class adds to the activity window, so that a later showBottomNavigationBar call
     * or onDestroy can remove them.
     */
    private val sharedViews = mutableListOf<View>()
  }

  /**
   * Separate tab bar binding, inflated without a parent and used only for the two bump styles,
   * where it is added to the window.
   */
  private lateinit var bottomNavigationBar: BottomNavigationBarBinding
  /**
   * Index of the child fragment on screen. initTabs sets it from startSign, and showChildFragment
   * changes it only when a FlutterPageFragment is actually shown.
   */
  private var selectedIndex = 0
  private val TAG: String = "HomeFragment"
  /**
   * Filled once in initView; initTabs adds exactly one fragment per entry in the same order, so
   * pages[i] and fragments[i] describe the same tab.
   */
  private val pages: MutableList<PageInfo> = mutableListOf()
  private val fragments = mutableListOf<Fragment>()
  private var currentFragment: Fragment? = null
  /**
   * One of "normal", "selectBump" or "middleBump"; getTabView uses it to decide which tab view
   * receives clicks, selection and height.
   */
  private var currentStyle = "normal" // 当前样式

  override fun getSharedViewModels(): Map<Int, Any> {
    return mapOf(BR.viewModel to this.viewModel)
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_home
  }

  override fun getViewModelClass(): Class<HomeViewModel> {
    return HomeViewModel::class.java
  }

  override fun initView() {
    super.initView()
    val viewModel = viewModel
    // pages must be filled before initTabs runs, because initTabs builds its fragments from this
    // list.
    pages.addAll(ConfigCenter.getPages())

    viewModel.attachView(this)

    // 初始化底部导航栏
    bottomNavigationBar =
        DataBindingUtil.inflate<BottomNavigationBarBinding>(
            LayoutInflater.from(requireContext()),
            R.layout.fragment_bottom_navigation_bar,
            null,
            false
        )
    // 在观察style变化时更新底部导航栏
    viewModel.style.observe(this) {
      // This observer runs on every style change and calls initBottomTabListeners again at the
      // end, so the click listener always sits on the tab view the new style selects.
      this.currentStyle = it

      if (currentStyle == "selectBump") {
        // 突出点击样式
        DensityUtils.gone(this.binding.bottomTab)
        DensityUtils.visible(bottomNavigationBar.bottomTab)
        // For the bump styles the in-layout tab bar is hidden and the separate binding is placed
        // in the window above the activity content.
        showBottomNavigationBar()
      } else if (currentStyle == "middleBump") {
        // 完全突出样式
        updateBumpImage()
        DensityUtils.gone(this.binding.bottomTab)
        DensityUtils.visible(bottomNavigationBar.bottomTab)
        showBottomNavigationBar()
      } else {
        // 正常样式
        DensityUtils.visible(this.binding.bottomTab)
      }

      // 设置底部Tab监听器
      initBottomTabListeners()
    }

    // 监听底部导航栏高度变化
    viewModel.tabBarHeight.observe(this) { height: Int? ->
      if (height != null) {
        // 更新底部导航栏高度
        getTabView(currentStyle).layoutParams.height = height

        // 同时更新容器的底部边距
        if (currentStyle == "selectBump" || currentStyle == "middleBump") {
          // When the tab bar lives in the window it does not take up layout space, so the child
          // container gets a bottom margin equal to the bar height to keep pages from being
          // covered. In the normal style the bar is part of the layout, so the margin is left
          // alone.
          val constraintLayoutParams =
              this.binding.childFragmentContainer
                  .getLayoutParams() as ConstraintLayout.LayoutParams
          constraintLayoutParams.bottomMargin = height
          this.binding.childFragmentContainer.setLayoutParams(constraintLayoutParams)
        }
      }
    }
  }

  private fun updateBumpImage() {
    val container = bottomNavigationBar.bumpImageView
    // Throws if the main JSON is absent; this is only reached for the "middleBump" style.
    val defaultNavBean = ConfigCenter.getMainJson()!!
    val tabbar = defaultNavBean.tabbar
    // 高度：max(导航栏高度, width / 750 * 146) + min(14, 凸起高度)
    val imgLayoutParams = container.layoutParams
    val displayMetrics = DisplayMetrics()
    requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
    // Worked example: a screen 1080 px wide gives 1080 / 750 * 146 = 210.24, truncated to 210. A
    // base height of 50 dp at density 3 is 150 px, so the max is 210. A bumpHeight of 20 is capped
    // to 14 dp, which is 42 px, for a total of 252 px.
    imgLayoutParams.height =
        max(
            DensityUtils.dpToPx(tabbar.base.height),
            (displayMetrics.widthPixels / 750.0f * 146).toInt()
        ) +
            DensityUtils.dpToPx(
                Math.min(14, tabbar.base.bumpHeight)
            )
    container.layoutParams = imgLayoutParams

    // 通过name动态加载png
    val context = context
    if (context != null) {
      val resources = context.resources
      // getIdentifier returns 0 when no drawable has that name. In that case, and when loading
      // yields null, the image view is neither changed nor made visible.
      val resId =
          resources.getIdentifier(
              tabbar.base
                  .background
                  .androidImage,
              "drawable",
              context.packageName
          )
      var drawable: Drawable? = null
      if (resId != 0) {
        drawable = ResourcesCompat.getDrawable(resources, resId, null)
      }
      if (drawable != null) {
        container.setImageDrawable(drawable)
        DensityUtils.visible(container as View)
      }
    }
  }

  override fun initListeners() {
    // 展示广告弹框
    ConfigCenter.getAdvertisement().observe(this) { bean ->
      showAdFloats(FileAdFloatHolder.parseAdFloatList(bean))
    }
    // 接收切换到tabbar第几个启动
    val stickyData =
        EventBus.sticky("EventNavigationHomeTabByIndex", Int::class.java, null)
    // Observes on the activity's lifecycle and accepts only indexes inside fragments. It simulates
    // a tab click, then posts null to clear the stored value; this observer ignores null.
    stickyData.observe(
        requireActivity(),
        ValueObserver<Int> { value: Int? ->
          if (value != null && value >= 0 && value < fragments.size) {
            getTabView(currentStyle)
                .onItemClick
                ?.onItemClick(value)
            stickyData.post(null)
          }
        }
    )

    // 接收按 sign 切换 tab
    val stickyDataIndex =
        EventBus.sticky("EventNavigationHomeTabBySign", Map::class.java, null)
    // Every page whose sign equals data["sign"] gets its own coroutine. After a 60 ms delay each
    // one writes the params into that page's fragment, clicks its tab and clears the sticky value.
    stickyDataIndex.observe(
        requireActivity(),
        ValueObserver<Map<*, *>> { data: Map<*, *>? ->
          if (data != null) {
            val sign: Any? = data["sign"]
            for (i in pages.indices) {
              if (pages[i].sign == sign) {
                val finalI = i
                lifecycleScope.launch {
                  delay(60)
                  applyPageParams(data, finalI)
                  getTabView(currentStyle).onItemClick?.let { listener ->
                    listener.onItemClick(finalI)
                  }
                  stickyDataIndex.post(null)
                }
              }
            }
          }
        }
    )

    // 展示消息
    val newsPath = ConfigCenter.getNewsPath()
    if (newsPath != null) {
      // Opens the news route once listeners are set up, if ConfigCenter supplies one.
      Router.open(newsPath, requireContext())
    }
  }

  override fun initTabs() {
    for (page in pages) {
      // Only tab-transition pages get a Flutter fragment. Each is kept alive and told its index,
      // and its URL is built from page name and sign, plus pageParam when that is non-empty. Every
      // other page gets a blank Fragment, so indexes still line up with pages.
      if (page.pageTransition == TransitionConfig.tab) {
        val target =
            if (page.pageParam.isNullOrEmpty()) {
              RouteParams.buildUrl(page.pageName, page.sign)
            } else {
              RouteParams.buildUrlWithParam(page.pageName, page.sign, page.pageParam)
            }

        val flutterFragment = FlutterTabFragment.create(target)
        flutterFragment.setKeepAlive(true)
        flutterFragment.setIndex(pages.indexOf(page))
        fragments.add(flutterFragment)
      } else {
        fragments.add(Fragment())
      }
    }
    // 默认选中 startSign 对应的 tab
    val startSign: String = ConfigCenter.getMainJson()?.tabbar?.base?.startSign ?: ""
    if (startSign.isNotEmpty()) {
      // indexOfFirst returns -1 when no item carries startSign, and max clamps that to 0; missing
      // items also give 0. The index is taken from tabbar items and applied to fragments.
      val index =
          ConfigCenter.getMainJson()?.tabbar?.items
                  ?.indexOfFirst { it.sign == startSign }
                  ?: 0
      selectedIndex = max(index, 0)
    }

    // Adds every fragment up front, tagged with its hashCode string so showChildFragment can find
    // it by tag later, and hides all but the selected one.
    childFragmentManager.beginTransaction().apply {
      fragments.forEachIndexed { i, fragment ->
        LogUtil.d(TAG, "添加子页面：$fragment")
        add(R.id.child_fragment_container, fragment, fragment.hashCode().toString())
        if (selectedIndex == i) {
          currentFragment = fragment
        } else {
          hide(fragment)
        }
      }
    }.commit()
  }

  // 切换到第几个 tab 并显示
  fun showChildFragment(index: Int, lastSelect: Int) {
    if (index < 0 || index > fragments.size) {
      return
    }
    LogUtil.d(TAG, "显示子页面:$index")
    val fm = childFragmentManager
    val ft = fm.beginTransaction()

    // 隐藏当前页面
    if (selectedIndex != index && currentFragment != null) {
      // Only queued here: it takes effect just when the FlutterPageFragment branch below commits
      // this transaction.
      ft.hide(currentFragment!!)
    }
    // Looks the fragment up by the tag it was added with, falling back to the list instance.
    val fragment: Fragment? =
        fm.findFragmentByTag(fragments[index].tag) ?: fragments[index]
    // Only a FlutterPageFragment is shown in place. Any other fragment, such as the blank
    // placeholder, leaves this transaction uncommitted: the page's outlink is opened instead, and
    // after 800 ms the highlight goes back to lastSelect so the bar matches what is still on
    // screen.
    if (fragment is FlutterPageFragment) {
      selectedIndex = index
      ft.show(fragment)
      currentFragment = fragment
      ft.commit()
    } else {
      UiThread.post {
        val outlink = pages[index].outlink
        if (outlink != null) {
          val context = getContext()
          if (context != null) {
            Router.open(outlink, context)
          }
        }
        DelayedTaskScheduler().schedule(
            { getTabView(currentStyle).setItemSelected(lastSelect) },
            800L
        )
      }
    }
  }

  /**
   * Returns true only when params parse to a map holding hmasTabbarForceIndex. Then it opens a
   * selectTabBar route, for example sign "mine" and index 2 give
   * "selectTabBar?sign=mine&selectIndex=2". The contains check skips parsing strings that cannot
   * match.
   */
  private fun handleForceIndexParams(sign: String?, params: String): Boolean {
    // 处理页面参数
    if (!params.isBlank() &&
        params.contains("hmasTabbarForceIndex")
    ) {
      val map: HashMap<String, Any> = RouteParams.parse(params)
      if (map.containsKey("hmasTabbarForceIndex")) {
        val selectIndex = map["hmasTabbarForceIndex"]
        val queryStartSign =
            "selectTabBar?sign=$sign&selectIndex=$selectIndex"
        Router.open(queryStartSign, requireContext())
        return true
      }
    }
    return false
  }

  /**
   * A null list does nothing. Entries without a URL are skipped, the rest start with no file, and
   * downloads begin at position 0 only when something is left.
   */
  private fun showAdFloats(adFloatBeanList: List<AdFloat>?) {
    if (adFloatBeanList == null) {
      return
    }
    val downloaderHolderList: MutableList<FileAdFloatHolder> =
        ArrayList()
    // 首页的弹框可能有多个
    for (datum in adFloatBeanList) {
      val url = datum.getUrl() ?: continue
      downloaderHolderList.add(
          FileAdFloatHolder(url, null, datum)
      )
    }
    if (!downloaderHolderList.isEmpty()) {
      downloadAdFloat(downloaderHolderList, 0)
    }
  }

  private fun setAdFloatWithSnackBar(
      downloaderHolder: List<FileAdFloatHolder>
  ) {
    try {
      if (downloaderHolder.isEmpty()) {
        return
      }
      // The style is read from the first ad only and applies to all of them.
      val style = downloaderHolder[0].adFloat?.getParam()?.get("style")

      // Any earlier overlay is removed before a new one is inflated, so at most one is in the
      // window.
      removeSnackBar()
      snackBar =
          DataBindingUtil.inflate<SnackBarBinding>(
              LayoutInflater.from(requireContext()),
              com.zenbefen.android.lib_architecture.R.layout.snack_bar,
              null as ViewGroup?,
              false
          )

      val windowManager = requireActivity().windowManager
      val sliderLayout = this.snackBar!!.sliderStyle
      val containerLayout = this.snackBar!!.tiledStyle

      val viewGroupParams = WindowManager.LayoutParams()
      viewGroupParams.width = WindowManager.LayoutParams.WRAP_CONTENT
      viewGroupParams.height = WindowManager.LayoutParams.WRAP_CONTENT
      viewGroupParams.format = PixelFormat.RGBA_8888

      var navHeight = 60
      // Falls back to 60 when the config has no tabbar base. The result is used as a raw y offset
      // from the bottom edge: 60 * 3 + 90 = 270, or 330 for a height of 80.
      ConfigCenter.getMainJson()?.tabbar?.base?.let { base -> navHeight = base.height }
      viewGroupParams.gravity = Gravity.BOTTOM or Gravity.END
      viewGroupParams.x = 0
      viewGroupParams.y = navHeight * 3 + 90
      // The overlay takes no key focus, and touches outside its bounds pass through to the windows
      // behind it.
      viewGroupParams.flags =
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

      if (style == FileAdFloatHolder.TILED) {
        DensityUtils.gone(sliderLayout)
        DensityUtils.visible(containerLayout)

        containerLayout.removeAllViews()

        // Every ad is inflated, but it is added at index 0 only while fewer than three are shown.
        // The newest ends up first, and later items beyond three are dropped.
        for (item in downloaderHolder) {
          val itemView: View =
              View.inflate(requireContext(), R.layout.item_adfloat_tiled, null)
          val imageView = itemView.findViewById<ImageView>(R.id.imageView)
          val closeView = itemView.findViewById<ImageView>(R.id.close)
          item.file?.let {
            ImageLoader.load(requireContext(), it, imageView)
          }
          imageView.setOnClickListener {
            item.adFloat?.getLink()?.let {
              Router.open(
                  it,
                  requireContext()
              )
            }
          }
          closeView.setOnClickListener {
            // Closing the last remaining tile removes the whole overlay window rather than leaving
            // an empty container.
            if (containerLayout.childCount == 1) {
              removeSnackBar()
            } else {
              containerLayout.removeView(itemView)
            }
          }
          if (containerLayout.childCount < 3) {
            containerLayout.addView(itemView, 0)
          }
        }
      } else {
        DensityUtils.gone(containerLayout)
        DensityUtils.visible(sliderLayout)
        this.snackBar!!.sliderClose.setOnClickListener { removeSnackBar() }
        val indicator = this.snackBar!!.indicator
        // The indicator is shown only when there is more than one ad to slide through.
        if (downloaderHolder.size <= 1) {
          DensityUtils.gone(indicator)
        } else {
          DensityUtils.visible(indicator)
        }
        this.snackBar!!
            .banner
            .setAdapter(
                object : BannerImageAdapter<FileAdFloatHolder>(downloaderHolder) {
                  override fun onCreateHolder(
                      parent: ViewGroup?,
                      viewType: Int
                  ): BannerImageHolder {
                    val imageView: ImageView = HogeImageView(parent!!.context)
                    imageView.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    return BannerImageHolder(imageView)
                  }

                  override fun onBindView(
                      holder: BannerImageHolder,
                      data: FileAdFloatHolder,
                      position: Int,
                      size: Int
                  ) {
                    // file stays null for an ad whose download failed, so that page shows no image
                    // but still opens its link when tapped.
                    data.file?.let {
                      ImageLoader.load(
                          requireContext(),
                          it,
                          holder.imageView
                      )
                    }
                    holder.imageView.setOnClickListener {
                      data.adFloat?.getLink()?.let {
                        Router.open(
                            it,
                            requireContext()
                        )
                      }
                    }
                  }
                }
            )
            .addBannerLifecycleObserver(this)
            .setIndicator(indicator, false)
      }

      // Any failure while inflating, binding or adding the window is caught below and only
      // printed.
      windowManager.addView(snackBar!!.root, viewGroupParams)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Downloads one ad, then calls itself for pos + 1 from the observer. The chain therefore runs
   * strictly in order, and setAdFloatWithSnackBar runs once, after the last position.
   */
  private fun downloadAdFloat(
      downloaderHolder: List<FileAdFloatHolder>,
      pos: Int
  ) {
    val item: FileAdFloatHolder = downloaderHolder.get(pos)
    val downloadRequest =
        DownloadRequest(item.url, useContentDisposition = true)
    val advertDir = ConfigCenter.getAdvertDir()
    // The file name depends only on the position, so ads at the same position in a later call
    // write over the earlier file.
    val fileNameWithoutExtension = "snackBar_$pos"
    val downloadTask =
        DownloadTask(
            File::class.java,
            object : Transformer<Any, File> {
              @Throws(Exception::class)
              override fun apply(t: Any): File {
                val response = t as DownloadResponse
                val contentType = response.contentType()
                val dir = File(advertDir)
                if (!dir.exists()) dir.mkdirs()
                // The base name never contains a dot, so an extension from the response's content
                // type is appended whenever the response has one; otherwise the bare name is used.
                val file =
                    if (contentType != null &&
                        !fileNameWithoutExtension.contains(".")
                    ) {
                      File(
                          dir,
                          fileNameWithoutExtension +
                              "." +
                              contentType.getExtension()
                      )
                    } else {
                      File(dir, fileNameWithoutExtension)
                    }
                LogUtil.i("ConfigCenter", "download: ${file.absoluteFile}")

                // Copies in 1024-byte chunks; the nested use blocks close both streams even if
                // reading or writing throws.
                response.byteStream().buffered().use { inputStream ->
                  file.outputStream().buffered().use { outputStream ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while ((inputStream.read(buffer).also { bytesRead = it }) != -1) {
                      outputStream.write(buffer, 0, bytesRead)
                    }
                  }
                }
                return file
              }
            },
            object : DownloadObserver<File> {
              override fun onSubscribe() {
                LogUtil.d(
                    "ConfigCenter",
                    "downloadWithUrl -- onSubscribe"
                )
              }

              override fun onNext(t: File) {
                LogUtil.d("ConfigCenter", "downloadWithUrl -- onNext")
                // Stores the result on the shared holder, which is what setAdFloatWithSnackBar
                // later reads.
                item.file = t
                if (pos == downloaderHolder.size - 1) {
                  // 所有广告下载完成
                  setAdFloatWithSnackBar(downloaderHolder)
                } else {
                  downloadAdFloat(downloaderHolder, pos + 1)
                }
              }

              override fun onError(e: Throwable) {
                LogUtil.d(
                    "ConfigCenter",
                    "downloadWithUrl -- onError： $e"
                )
                // A failed download still moves the chain on, so one bad URL neither blocks later
                // ads nor the overlay; that ad just keeps a null file.
                if (pos == downloaderHolder.size - 1) {
                  // 所有广告下载完成
                  setAdFloatWithSnackBar(downloaderHolder)
                } else {
                  downloadAdFloat(downloaderHolder, pos + 1)
                }
              }

              override fun onComplete() {
                LogUtil.d(
                    "ConfigCenter",
                    "downloadWithUrl -- onComplete"
                )
              }
            },
            path = advertDir,
            name = fileNameWithoutExtension
        )
    DownloadManager.execute(
        downloadRequest,
        downloadTask,
        RequestSource.Network
    )
  }

  /**
   * Binding of the ad overlay while it is in the window, null otherwise; removeSnackBar removes it
   * and resets this field together.
   */
  private var snackBar: SnackBarBinding? = null

  override fun onDestroy() {
    super.onDestroy()
    try {
      // If removing a shared view throws, removeSnackBar is skipped as well; the clear below runs
      // regardless, because it is outside the try.
      sharedViews.forEach { requireActivity().windowManager.removeView(it) }
      removeSnackBar()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    sharedViews.clear()
  }

  private fun getTabView(style: String): BottomTabView {
    // 底部导航栏
    return if (style == "selectBump") {
      // Both bump styles use the window-level bar's tab view, and every other style uses the one
      // inside the fragment layout.
      bottomNavigationBar.bottomTab
    } else if (style == "middleBump") {
      bottomNavigationBar.bottomTab
    } else {
      this.binding.bottomTab
    }
  }

  private fun removeSnackBar() {
    // 移除snackBar
    val snackBar = this.snackBar
    if (snackBar != null) {
      // Skipped when no overlay exists, so calling this repeatedly is harmless.
      requireActivity().windowManager.removeView(snackBar.root)
      this.snackBar = null
    }
  }

  private fun initBottomTabListeners() {
    // The listener goes on whichever tab view the current style selects, which is why the style
    // observer calls this again after each change.
    val tabView = getTabView(currentStyle)

    tabView.onItemClick = (
        object : BottomTabView.OnItemClickListener {
          override fun onItemClick(index: Int) {
            // 上一个被选中的状态
            val lastSelect = tabView.currentSelect

            // 选中当前点击的 tab
            tabView.setItemSelected(index)

            // Looks the page up in ConfigCenter's current list rather than the pages field, by the
            // clicked index.
            val pageInfo = ConfigCenter.getPages().get(index)

            when (pageInfo.pageTransition) {
              TransitionConfig.presentFloat, TransitionConfig.push -> {
                // These transitions open a separate activity instead of switching child fragments,
                // so the highlight returns to the previous tab after 800 ms.
                openTransparentPage(pageInfo, pageInfo.pageTransition.name)

                DelayedTaskScheduler().schedule(
                    { tabView.setItemSelected(lastSelect) },
                    800L
                )
              }

              else -> showChildFragment(index, lastSelect)
            }

            // 处理 outlink 参数
            if (lastSelect != index) {
              // A non-blank outlink is checked for the force-index key, and a blank one falls back
              // to pageParam. Only a null outlink leaves handled null, so only then does pageParam
              // get checked below; a false result from the outlink does not trigger that second
              // check.
              val handled: Boolean? = pageInfo.outlink?.let { outlink ->
                if (outlink.isNotBlank()) {
                  handleForceIndexParams(pageInfo.sign, outlink)
                } else {
                  handleForceIndexParams(pageInfo.sign, pageInfo.pageParam)
                }
              }

              // 没有 outlink 时使用 pageParam
              if (handled == null) {
                handleForceIndexParams(pageInfo.sign, pageInfo.pageParam)
              }
            }
          }
        }
    )

    // 监听显示和隐藏事件
    for (listener in arrayOf("tabbar_visible")) {
      // The received value is passed straight to setVisibility on the tab view current at the time
      // of the event.
      EventBus.event(listener).observe(
          this, ValueObserver<Int> { visible -> getTabView(currentStyle).setVisibility(visible) }
      )
    }
  }

  private fun showBottomNavigationBar() {
    val windowManager = requireActivity().windowManager

    // 高度计算逻辑
    val layoutParams = WindowManager.LayoutParams()
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    // Height is base height plus bump height in dp, for example 50 + 20 = 70 dp, which is 210 px
    // at density 3.
    layoutParams.height =
        DensityUtils.dpToPx(
            ConfigCenter.getMainJson()!!
                .tabbar
                .base
                .height +
                ConfigCenter.getMainJson()!!
                    .tabbar
                    .base
                    .bumpHeight
        )
    layoutParams.format = PixelFormat.RGBA_8888
    layoutParams.gravity = Gravity.BOTTOM or Gravity.END
    layoutParams.flags =
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

    // 绑定视图
    bottomNavigationBar.setViewModel(viewModel)
    // Binding the view model and lifecycle owner lets the data-bound fields of this detached
    // binding update like the main layout.
    bottomNavigationBar.setLifecycleOwner(this)

    // 清理旧视图
    if (sharedViews.size > 0) {
      try {
        // The same root may already be in the window from an earlier style change, so old views
        // are removed first and the bar is never added twice.
        sharedViews.forEach { windowManager.removeView(it) }
        sharedViews.clear()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    // 添加到窗口
    sharedViews.add(bottomNavigationBar.root)
    windowManager.addView(bottomNavigationBar.root, layoutParams)
  }

  private fun openTransparentPage(pageInfo: PageInfo, pageTransition: String) {
    UiThread.post {
      LogUtil.d(TAG, "覆盖弹出")
      // The page's config is stored as a JSON string keyed by sign; its pageName becomes the
      // Flutter route.
      val configs = ConfigCenter.configs.get(pageInfo.sign) as String?
      val json: JSONObject = JSONObject(configs)

      // 构建参数（添加动画类型）
      val otherEnv: MutableMap<String, Any?> = LinkedHashMap()
      // The sign and transition name reach the Flutter page as URL params, the transition wrapped
      // under hmas_page_custom_parameter.
      otherEnv.put("hmas_page_sign", pageInfo.sign)
      val pageArgs: MutableMap<String, Any?> =
          HashMap()
      pageArgs.put("pageTransition", pageTransition)
      otherEnv.put("hmas_page_custom_parameter", pageArgs)

      // 启动透明 Activity
      val intent =
          FlutterBoostActivity.CachedEngineIntentBuilder(
                  HogeFlutterTransparentActivity::class.java
              )
              .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
              .destroyEngineWithActivity(false)
              .url(json.getString("pageName"))
              .urlParams(otherEnv)
              .build(FlutterBoostHost.instance().currentActivity())

      // The activity is started from the Flutter host's current activity, and the engine is kept
      // alive after it closes.
      FlutterBoostHost.instance().currentActivity().startActivity(intent)

      // 使用自定义过渡动画
      val animConfig = TransitionConfig.getAnimations(pageTransition, true)
      // Both animation keys must be present in the returned map, or the !! throws inside the
      // posted task.
      requireActivity().overridePendingTransition(
          animConfig["enterAnim"]!!,
          animConfig["exitAnim"]!!
      )
    }
  }

  /** 对pages[Index]的参数赋值 */
  private fun applyPageParams(otherEnv: Map<*, *>, pageIndex: Int) {
    UiThread.post { // 设置 params
      val inPageMap = otherEnv["params"]
      var pageName: Any? = otherEnv["sign"]
      // Nothing is written when the event carries no string sign.
      if (pageName !is String) {
        return@post
      }
      // Only a FlutterPageFragment with a map under "params" can take new arguments; other pages
      // are left untouched.
      if (inPageMap is Map<*, *> &&
          fragments
              .get(pageIndex) is FlutterPageFragment
      ) {
        val targetPage: FlutterPageFragment =
            fragments.get(pageIndex) as FlutterPageFragment
        LogUtil.d(TAG, "Jun------------>" + targetPage.getUrl())
        val url = targetPage.getUrl()
        if (url.isNullOrBlank()) {
          pageName = targetPage.getUrl()
        }
        val fragmentPageParams = targetPage.getPageArgs()["hmas_page_custom_parameter"]
        val pageMap = inPageMap
        if (fragmentPageParams is Map<*, *>) {
          // Applies only when the fragment has no custom parameters yet and the incoming map holds
          // more than a lone "sign" key. For example {"sign":"a"} is skipped, while {"id":1} and
          // {"sign":"a","id":1} are applied.
          if (fragmentPageParams.isEmpty() &&
              !pageMap.isEmpty() &&
              (
                  pageMap.size > 1 ||
                      pageMap.size == 1 && !pageMap.containsKey("sign")
              )
          ) {
            LogUtil.d(TAG, "Jun------------>" + inPageMap)
            LogUtil.d(
                TAG,
                "Jun------------>当前切换的fragment的自定义页面参数还没有被赋值"
            )
            // Copies the current arguments, so keys other than url_param are kept.
            val bundle = Bundle(targetPage.getArguments())

            val queryArgs: MutableMap<String, Any?> =
                HashMap()
            queryArgs.put(
                "hmas_page_sign",
                pageName ?: targetPage.getUrl()
            )
            queryArgs.put(
                "hmas_page_custom_parameter",
                pageMap
            )

            // 通过反射替换 Fragment 的 arguments
            val fragmentClass: Class<*> = Class.forName("androidx.fragment.app.Fragment")
            // Writes the Fragment's private arguments field through reflection instead of calling
            // setArguments, so the already added fragment sees the new bundle the next time it
            // reads its arguments.
            val argumentsField = fragmentClass.getDeclaredField("mArguments")
            argumentsField.setAccessible(true)
            bundle.putSerializable("url_param", HashMap(queryArgs))
            argumentsField.set(targetPage, bundle)
          }
        }
      }
    }
  }
}
