/*
 * Shows one school's news screen: a header with the school's logo, name and attention toggle, a
 * tab strip and pager of news categories, and an expandable button for posting picture or video
 * news. A school id arrives through onRefreshData, which defers loading to the next onCreateView,
 * or through currentRefreshData, which requests at once. Either way, a school-info post and a
 * category post go out with this fragment as the OkHttp callback. onResponse tells the replies
 * apart by requested URL, parses them with Gson and passes them as Messages to mHandler, which
 * fills the header, the tabs and the attention state. The view and its widgets are built once and
 * kept across onCreateView calls; mSchoolId, needRefresh and isAttention are the state that these
 * paths share.
 */
package com.peldenix.teacher.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.activity.BonusActivity;
import com.peldenix.teacher.activity.LoginActivity;
import com.peldenix.teacher.activity.SearchSchoolActivity;
import com.peldenix.teacher.activity.SendImageNewsActivity;
import com.peldenix.teacher.activity.SendVideoNewsActivity;
import com.peldenix.teacher.adapters.TabFragmentAdapter;
import com.peldenix.teacher.beans.NewsCategoryBean;
import com.peldenix.teacher.beans.SchoolBean;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.requestBeans.RequestListBean;
import com.peldenix.teacher.utils.ImageLoaderUtils;
import com.peldenix.teacher.utils.MeasureUtil;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;
import com.peldenix.teacher.view.MyToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Because the fragment is its own Callback, every request it sends, for categories, school info or
 * attention changes, ends in the same onResponse or onFailure pair.
 */
public class SchoolFragment extends Fragment implements Callback, View.OnClickListener
{
    /**
     * This list is handed to the adapter on the first category load. Later loads refill the same
     * list object instead of replacing it.
     */
    private List<NewsCategoryBean> mCategoryBean;
    private TabFragmentAdapter mTabFragmentAdapter;
    private TabLayout tabCategory;
    private ViewPager vpCategory;
    private TextView txtRefurbishSchool;
    /**
     * The view is inflated once and reused whenever the fragment's view is recreated. A non-null
     * value also means the widget fields and click listeners are already set up.
     */
    private View mView;
    private ImageView imgSchoolTitleIcon, imgTitleCollect, imgTitleSearch, imgAddNews, imgAddPictureNews, imgAddVideoNews;
    private TextView txtSchoolTitleName;
    private MyApplication myApp;
    /**
     * Starts at -1, so the first id passed to either refresh method always differs from it and is
     * taken.
     */
    private int mSchoolId = -1;
    /**
     * Set by onRefreshData and by the refresh text. Consumed and cleared by getCategoryData, which
     * then sends both requests.
     */
    private boolean needRefresh = false;
    /**
     * Mirrors the server's attention state for the current school. It decides whether a tap on
     * imgTitleCollect removes or adds attention.
     */
    private boolean isAttention;
    /**
     * These four codes are only Message.what values, used to route parsed replies inside mHandler.
     */
    private final int CATEGORY_SUCCESS = 16;
    private final int SCHOOL_SUCCESS = 17;
    private final int DEL_ATTENTION = 18;
    private final int ADD_ATTENTION = 19;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        if (mView == null)
        {
            // Inflating with a null root means no parent is given, so layout params declared on
            // the layout's root are not applied from a container.
            mView = inflater.inflate(R.layout.fragment_school, null, false);
            imgSchoolTitleIcon = (ImageView) mView.findViewById(R.id.imgSchoolTitleIcon);
            imgTitleCollect = (ImageView) mView.findViewById(R.id.imgTitleCollect);
            imgTitleSearch = (ImageView) mView.findViewById(R.id.imgTitleSearch);
            txtRefurbishSchool = (TextView) mView.findViewById(R.id.txtRefurbishSchool);
            txtSchoolTitleName = (TextView) mView.findViewById(R.id.txtSchoolTitleName);
            imgAddNews = (ImageView) mView.findViewById(R.id.imgAddNews);
            imgAddPictureNews = (ImageView) mView.findViewById(R.id.imgAddPictureNews);
            imgAddVideoNews = (ImageView) mView.findViewById(R.id.imgAddVideoNews);
            tabCategory = (TabLayout) mView.findViewById(R.id.tabCategory);
            vpCategory = (ViewPager) mView.findViewById(R.id.vpCategory);
            // myApp is assigned only here. currentRefreshData and the click paths need
            // onCreateView to have run first.
            myApp = MyApplication.getApplication();
            initListener();
        }
        else
        {
            // On reuse, the kept view may still be attached to the container of an earlier
            // creation. A view can have only one parent, so it is detached before being returned.
            if (mView.getParent() != null)
            {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        }
        // Runs on every view creation but sends nothing unless needRefresh is set, so a plain
        // recreation does not reload.
        getCategoryData();
        return mView;
    }

    private void initListener()
    {
        txtRefurbishSchool.setOnClickListener(this);
        imgTitleSearch.setOnClickListener(this);
        imgTitleCollect.setOnClickListener(this);
        imgAddNews.setOnClickListener(this);
        imgAddPictureNews.setOnClickListener(this);
        imgAddVideoNews.setOnClickListener(this);
    }

    /**
     * Only records the new id and marks it for loading. For example, with mSchoolId at -1,
     * onRefreshData(5) sets it to 5 and needRefresh to true, and the next onCreateView sends the
     * requests. A second onRefreshData(5) changes nothing.
     */
    public void onRefreshData(int schoolId)
    {
        if (schoolId != mSchoolId)
        {
            mSchoolId = schoolId;
            needRefresh = true;
        }
    }

    /**
     * Unlike onRefreshData, this sends the category and school-info requests at once when the id
     * changes. It touches myApp and imgTitleCollect, so the view must already exist.
     */
    public void currentRefreshData(int schoolId)
    {
        // When no user is logged in, the attention icon is reset even if the id is unchanged, so a
        // logout is reflected without a reload.
        if(myApp.getUserInfo() == null){
            isAttention = false;
            imgTitleCollect.setImageResource(R.mipmap.icon_attention_d);
        }
        // Passing the current id again sends no request.
        if (schoolId != mSchoolId)
        {
            mSchoolId = schoolId;
            RequestBody requestBody = new FormEncodingBuilder()
                    .add("schoolId", "" + mSchoolId)
                    .build();
            OkHttpUtils.simplePost(ServiceHostUtils.getCategoryUrl(), requestBody, this);
            getSchoolInfo();
        }
    }

    /**
     * Builds the adapter and wires it to the tabs and pager on the first reply only. Later replies
     * reuse the adapter and just swap its contents and school id.
     */
    private void initAdapterData(final RequestListBean<NewsCategoryBean> data)
    {
        if (mTabFragmentAdapter == null)
        {
            mCategoryBean = data.getData();
            // A reply with no data list still gets an empty list, so the adapter and the later
            // clear() calls always have a non-null list.
            if (mCategoryBean == null){
                mCategoryBean = new ArrayList<>();
            }
            mTabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager(), mCategoryBean,false);
            mTabFragmentAdapter.setSchoolId(mSchoolId);
            tabCategory.setTabsFromPagerAdapter(mTabFragmentAdapter);
            vpCategory.setAdapter(mTabFragmentAdapter);
            tabCategory.setupWithViewPager(vpCategory);
        }
        else
        {
            // A null data list in a later reply leaves the tabs empty rather than keeping the old
            // categories.
            mCategoryBean.clear();
            if(data.getData()!=null){
                mCategoryBean.addAll(data.getData());
            }
            mTabFragmentAdapter.setSchoolId(mSchoolId);
            mTabFragmentAdapter.notifyDataSetChanged();
        }
        // The tab strip is hidden when there are no categories and shown again when a later reply
        // brings some.
        if(mCategoryBean == null || mCategoryBean.size() == 0){
            tabCategory.setVisibility(View.GONE);
        }else{
            tabCategory.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends both requests for mSchoolId only when a refresh is pending. The flag is cleared first,
     * so a second call before the replies arrive sends nothing more.
     */
    private void getCategoryData()
    {
        if (needRefresh)
        {
            needRefresh = false;
            getSchoolInfo();
            RequestBody requestBody = new FormEncodingBuilder().add("schoolId", String.valueOf(mSchoolId)).build();
            OkHttpUtils.simplePost(ServiceHostUtils.getCategoryUrl(), requestBody, this);
        }
    }
    
    /**
     * Disables imgTitleCollect until the SCHOOL_SUCCESS reply re-enables it, so attention cannot
     * be toggled before the current state is known.
     */
    public void getSchoolInfo(){
        imgTitleCollect.setEnabled(false);
        // This endpoint takes the lowercase keys "schoolid" and "appuserid", unlike the camel-case
        // keys used by schoolAttention. When no user is logged in, appuserid is sent as an empty
        // string.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("schoolid", String.valueOf(mSchoolId))
                .add("appuserid", myApp.getUserInfo() == null ? "" : myApp.getUserInfo().getId())
                .build();
        OkHttpUtils.simplePost(ServiceHostUtils.getGetSchoolInfoBySchoolId(), requestBody, this);
    }

    /**
     * Requires a logged-in user, because getUserInfo().getId() is read without a null check;
     * onClick checks login before calling it. The button stays disabled until the ADD_ATTENTION or
     * DEL_ATTENTION reply re-enables it, which blocks a double toggle.
     */
    private void schoolAttention(){
        imgTitleCollect.setEnabled(false);
        RequestBody requestBody = new FormEncodingBuilder()
                .add("schoolId", String.valueOf(mSchoolId))
                .add("appuserId", myApp.getUserInfo().getId())
                .build();
        // The current isAttention picks the endpoint: true sends to the delete URL, and false to
        // the add URL.
        OkHttpUtils.simplePost( isAttention ? ServiceHostUtils.getDelMyAttention() : ServiceHostUtils.getAddSchoolAttention(), requestBody, this);
    }
    /**
     * On a network failure, the hidden refresh text is shown again on the handler's thread so the
     * user can retry.
     */
    @Override
    public void onFailure(Request request, IOException e)
    {
        e.printStackTrace();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                txtRefurbishSchool.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResponse(Response response) throws IOException
    {
        // Unsuccessful responses send no message, so no handler branch runs and imgTitleCollect
        // stays as it was; the refresh text is shown instead, as for a failed request.
        if (response.isSuccessful())
        {
            Gson gson = new Gson();
            // The requested URL tells which call this response belongs to
            String strHttpHost = response.request().httpUrl().toString();
            // The body can be read only once, so it is read into a string before the URL is
            // compared. A reply whose URL matches no branch is read and then dropped.
            String strResult = response.body().string();
            // The whole URL string must equal the one the request was sent to. Any difference,
            // such as an added query, makes the reply fall through every branch.
            if (strHttpHost.equals(ServiceHostUtils.getCategoryUrl()))
            {
                Type type = new TypeToken<RequestListBean<NewsCategoryBean>>()
                {
                }.getType();
                RequestListBean<NewsCategoryBean> data = gson.fromJson(strResult, type);
                Message message = Message.obtain();
                message.what = CATEGORY_SUCCESS;
                message.obj = data;
                mHandler.sendMessage(message);
            }else if(strHttpHost.equals(ServiceHostUtils.getGetSchoolInfoBySchoolId())){
                Type type = new TypeToken<RequestBean<SchoolBean>>()
                {
                }.getType();
                RequestBean<SchoolBean> data = gson.fromJson(strResult, type);
                Message message = Message.obtain();
                message.what = SCHOOL_SUCCESS;
                message.obj = data;
                mHandler.sendMessage(message);
            }else if(strHttpHost.equals(ServiceHostUtils.getAddSchoolAttention())){
                Type type = new TypeToken<RequestBean<Map<String,Integer>>>()
                {
                }.getType();
                RequestBean<Map<String,Integer>> data = gson.fromJson(strResult, type);
                Message message = Message.obtain();
                message.what = ADD_ATTENTION;
                message.obj = data;
                mHandler.sendMessage(message);
            }else if(strHttpHost.equals(ServiceHostUtils.getDelMyAttention())){
                Type type = new TypeToken<RequestBean<Map<String,Integer>>>()
                {
                }.getType();
                RequestBean<Map<String,Integer>> data = gson.fromJson(strResult, type);
                Message message = Message.obtain();
                message.what = DEL_ATTENTION;
                message.obj = data;
                mHandler.sendMessage(message);
            }
        }
        else
        {
            response.body().close();
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    txtRefurbishSchool.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A Handler made with no Looper uses the looper of the thread that constructs the fragment.
     * Each view change triggered by a reply therefore runs there, not on the network callback
     * thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A reply that comes after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            switch (msg.what)
            {
                case CATEGORY_SUCCESS:
                    // Each branch casts msg.obj back to the type that onResponse parsed for the
                    // same what code.
                    RequestListBean<NewsCategoryBean> data = (RequestListBean<NewsCategoryBean>) msg.obj;
                    initAdapterData(data);
                    break;
                case SCHOOL_SUCCESS:
                    RequestBean<SchoolBean> schoolData = (RequestBean<SchoolBean>) msg.obj;
                    SchoolBean schoolBean = schoolData.getData();
                    // The logo is loaded through ImageLoader with options that ImageLoaderUtils
                    // builds from union_logo_icon.
                    ImageLoader.getInstance().displayImage(schoolBean.getLogoUrl(), imgSchoolTitleIcon, ImageLoaderUtils.getOptions(R.mipmap.union_logo_icon));
                    // Filling the name here is what enables the add-picture and add-video buttons,
                    // because onClick requires a non-empty title.
                    txtSchoolTitleName.setText(schoolBean.getShcoolName());
                    imgTitleCollect.setEnabled(true);
                    // The flag is a string. Only the exact value "true" counts as attention; null
                    // or any other text shows the unselected icon.
                    if(schoolBean.getIsattion() == null || !schoolBean.getIsattion().equals("true")){
                        isAttention = false;
                        imgTitleCollect.setImageResource(R.mipmap.icon_attention_d);
                    }else{
                        isAttention = true;
                        imgTitleCollect.setImageResource(R.mipmap.icon_attention_p);
                    }
                    break;
                case ADD_ATTENTION:
                    RequestBean<Map<String,Integer>> addAttention = (RequestBean<Map<String,Integer>>) msg.obj;
                    isAttention = true;
                    imgTitleCollect.setImageResource(R.mipmap.icon_attention_p);
                    // The toast includes countNo from the reply data, or 0 when the key is absent,
                    // so a missing key does not fail on unboxing.
                    int i = addAttention.getData().get("countNo") == null ? 0 : addAttention.getData().get("countNo");
                    MyToast.makeText(myApp,"关注成功！还有"+ i +"人也关注了哟~",Toast.LENGTH_SHORT).show();
                    imgTitleCollect.setEnabled(true);
                    break;
                case DEL_ATTENTION:
                    RequestBean<Map<String,Integer>> delAttention = (RequestBean<Map<String,Integer>>) msg.obj;
                    isAttention = false;
                    imgTitleCollect.setImageResource(R.mipmap.icon_attention_d);
                    int index = delAttention.getData().get("countNo") == null ? 0 : delAttention.getData().get("countNo");
                    MyToast.makeText(myApp,"关注已取消！还有"+ index +"人依然关注哟~",Toast.LENGTH_SHORT).show();
                    imgTitleCollect.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Each branch below is keyed by the id of the clicked view, and all six views are wired to
     * this listener in initListener.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.txtRefurbishSchool:
                // Hides the retry text and forces needRefresh, so getCategoryData resends both
                // requests for the current mSchoolId.
                txtRefurbishSchool.setVisibility(View.GONE);
                needRefresh = true;
                getCategoryData();
                break;
            case R.id.imgTitleSearch:
                // This is started from the activity, not the fragment, so its result and code 16
                // go to the activity's onActivityResult and never reach this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(),SearchSchoolActivity.class),16);
                break;
            case R.id.imgTitleCollect:
                if(myApp.getUserInfo() == null){
                    // The login screen is also started from the activity, so code 21 is not seen
                    // by this fragment's onActivityResult.
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),21);
                }else{
                    schoolAttention();
                }
                break;
            case R.id.imgAddPictureNews:
                if(myApp.getUserInfo() == null){
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),21);
                }else if(!txtSchoolTitleName.getText().toString().equals("")){
                    Intent intent = new Intent(getActivity(), SendImageNewsActivity.class);
                    intent.putExtra("schoolId",mSchoolId);
                    intent.putExtra("schoolName",txtSchoolTitleName.getText().toString());
                    // This uses the fragment's own startActivityForResult, so the result returns
                    // to onActivityResult below with code 153.
                    startActivityForResult(intent,153);
                }
                break;
            case R.id.imgAddVideoNews:
                if(myApp.getUserInfo() == null){
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),21);
                }else if(!txtSchoolTitleName.getText().toString().equals("")){
                    Intent videoIntent = new Intent(getActivity(),SendVideoNewsActivity.class);
                    videoIntent.putExtra("schoolId",mSchoolId);
                    videoIntent.putExtra("schoolName",txtSchoolTitleName.getText().toString());
                    startActivityForResult(videoIntent,153);
                }
                break;
            case R.id.imgAddNews:
                startAnimator();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful post, from either the picture or the video screen since both use code
        // 153, opens BonusActivity with a score of 5.
        if(153 == requestCode && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent(getContext(),BonusActivity.class);
            intent.putExtra("score",5);
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Written by startAnimator before each animation starts, and read by animatorListener when it
     * ends to decide whether to hide the two small buttons.
     */
    private boolean isExpand = false;

    /**
     * Toggles the add menu. A GONE picture button means the menu is closed, so the menu expands;
     * otherwise it collapses.
     */
    private void startAnimator(){
        // The main button is disabled until the animation ends, so a second tap cannot start an
        // overlapping animation.
        imgAddNews.setEnabled(false);
        if(imgAddPictureNews.getVisibility() == View.GONE){
            isExpand = true;
            imgAddPictureNews.setVisibility(View.VISIBLE);
            imgAddVideoNews.setVisibility(View.VISIBLE);
            // Each small button moves one button height plus a 10 dp gap. For example, if
            // imgAddNews is 120 px tall and 10 dp converts to 30 px, value is 150. The picture
            // button then rises 150 px and the video button moves 150 px left.
            float value = imgAddNews.getHeight() + MeasureUtil.dip2px(getContext(),10);
            PropertyValuesHolder addNewsRotation = PropertyValuesHolder.ofFloat("rotation",0,45);
            PropertyValuesHolder addNewsAlpha = PropertyValuesHolder.ofFloat("alpha",1,0.3f);
            PropertyValuesHolder addPicY = PropertyValuesHolder.ofFloat("translationY",0,-value);
            PropertyValuesHolder addVideoX = PropertyValuesHolder.ofFloat("translationX",0,-value);
            PropertyValuesHolder addPicAlpha = PropertyValuesHolder.ofFloat("alpha",0,1);
            ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(imgAddNews,addNewsRotation,addNewsAlpha);
            ObjectAnimator animaPic = ObjectAnimator.ofPropertyValuesHolder(imgAddPictureNews,addPicY,addPicAlpha);
            ObjectAnimator animaVideo = ObjectAnimator.ofPropertyValuesHolder(imgAddVideoNews,addVideoX,addPicAlpha);
            AnimatorSet animatorSet = new AnimatorSet();
            // The three animations run together over 500 ms. The main button turns 45 degrees and
            // fades to 0.3 alpha while both small buttons fade in.
            animatorSet.play(anima).with(animaPic).with(animaVideo);
            animatorSet.addListener(animatorListener);
            animatorSet.setDuration(500);
            animatorSet.start();
        }else{
            // While collapsing, the small buttons stay visible during the slide back and fade to
            // 0. The listener hides them once the animation ends.
            isExpand = false;
            float value = imgAddNews.getHeight() + MeasureUtil.dip2px(getContext(),10);
            PropertyValuesHolder addNewsRotation = PropertyValuesHolder.ofFloat("rotation",45,0);
            PropertyValuesHolder addNewsAlpha = PropertyValuesHolder.ofFloat("alpha",0.3f,1);
            PropertyValuesHolder addPicY = PropertyValuesHolder.ofFloat("translationY",-value,0);
            PropertyValuesHolder addVideoX = PropertyValuesHolder.ofFloat("translationX",-value,0);
            PropertyValuesHolder addPicAlpha = PropertyValuesHolder.ofFloat("alpha",1,0);
            ObjectAnimator anima = ObjectAnimator.ofPropertyValuesHolder(imgAddNews,addNewsRotation,addNewsAlpha);
            ObjectAnimator animaPic = ObjectAnimator.ofPropertyValuesHolder(imgAddPictureNews,addPicY,addPicAlpha);
            ObjectAnimator animaVideo = ObjectAnimator.ofPropertyValuesHolder(imgAddVideoNews,addVideoX,addPicAlpha);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anima).with(animaPic).with(animaVideo);
            animatorSet.setDuration(500);
            animatorSet.addListener(animatorListener);
            animatorSet.start();
        }
    }

    /**
     * Shared by both directions of startAnimator, so one end handler restores the enabled state
     * after either animation.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The buttons are set to GONE only after a collapse. The next tap then sees GONE and
            // expands again.
            if(!isExpand){
                imgAddPictureNews.setVisibility(View.GONE);
                imgAddVideoNews.setVisibility(View.GONE);
            }
            imgAddNews.setEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

}
