/*
 * Lists the device contacts whose numbers pass StringUtils.isChinaPhone so the user can check some
 * and return them. A worker thread runs findAllContacts, which walks contacts ordered by sort key,
 * queries each contact's phone rows and normalizes each number. It posts one ContactBean per
 * accepted number to mHandler, which appends it to mContactsData on the main thread. Search text
 * gives the adapter a filtered list holding the same beans. Taps flip a bean's checked flag and
 * adjust checkedCount, and Next collects the checked beans from the full list and returns them.
 */
package com.peldenix.teacher.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.ImportContactsAdapter;
import com.peldenix.teacher.beans.ContactBean;
import com.peldenix.teacher.utils.StringUtils;

import java.util.ArrayList;

public class ImportContactsActivity extends BaseActivity {

    private ImageView imgContactsBack;
    private TextView txtContactsNext;
    private ListView lsvImportContacts;
    private EditText edtSearchContacts;

    private ImportContactsAdapter mImportContactsAdapter;
    /**
     * Full list, appended only by mHandler; the adapter may be showing a filtered copy instead.
     */
    private ArrayList<ContactBean> mContactsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);
        imgContactsBack = (ImageView) findViewById(R.id.imgContactsBack);
        txtContactsNext = (TextView) findViewById(R.id.txtContactsNext);
        lsvImportContacts = (ListView) findViewById(R.id.lsvImportContacts);
        edtSearchContacts = (EditText) findViewById(R.id.edtSearchContacts);

        mContactsData = new ArrayList<>();
        mImportContactsAdapter = new ImportContactsAdapter(this, mContactsData);
        lsvImportContacts.setAdapter(mImportContactsAdapter);

        initListener();
        new Thread(new Runnable() {
            @Override
            public void run() {
                findAllContacts();
            }
        }).start();
    }

    private void initListener() {
        imgContactsBack.setOnClickListener(onClick);
        txtContactsNext.setOnClickListener(onClick);
        lsvImportContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which may be filtered, but the
                // beans are shared with mContactsData, so a check made while searching still
                // counts at Next.
                ContactBean item = mImportContactsAdapter.getContactsData().get(position);
                item.setChecked(!item.isChecked());
                mImportContactsAdapter.notifyDataSetChanged();
                if (item.isChecked()) {
                    checkedCount++;
                } else {
                    checkedCount--;
                }
                // For example, three checked contacts show "下一步( 3 )".
                txtContactsNext.setText("下一步( " + checkedCount + " )");
            }
        });
        edtSearchContacts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A contact matches if its one-letter sort key, its name or its phone contains the
                // typed text, compared case-sensitively; typing "Z" matches every contact filed
                // under Z. The result is a snapshot, so contacts posted later appear only after
                // the text changes. Empty text restores the full list.
                if (s.length() > 0) {
                    ArrayList<ContactBean> searchData = new ArrayList<>();
                    for (int i = 0; i < mContactsData.size(); i++) {
                        if (mContactsData.get(i).getSortKey().contains(s) ||
                                (mContactsData.get(i).getName() != null && mContactsData.get(i).getName().contains(s)) ||
                                mContactsData.get(i).getPhone().contains(s)) {
                            searchData.add(mContactsData.get(i));
                        }
                    }
                    mImportContactsAdapter.setContactsData(searchData);
                } else {
                    mImportContactsAdapter.setContactsData(mContactsData);
                }
            }
        });
    }

    private final int NewContactMsg = 1;
    /**
     * Kept up by the tap handler rather than recounted; Next uses it only to decide whether any
     * contact is checked.
     */
    private int checkedCount = 0;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgContactsBack:
                    finish();
                    break;
                case R.id.txtContactsNext:
                    // With nothing checked the activity finishes without calling setResult, so the
                    // caller receives RESULT_CANCELED.
                    if (checkedCount > 0) {
                        ArrayList<ContactBean> checkData = new ArrayList<>();
                        // Walks the full list rather than the adapter's, so checks made under any
                        // filter are included.
                        for (int i = 0; i < mContactsData.size(); i++) {
                            if (mContactsData.get(i).isChecked()) {
                                checkData.add(mContactsData.get(i));
                            }
                        }
                        Intent i = new Intent();
                        i.putParcelableArrayListExtra("checkedContacts", checkData);
                        setResult(Activity.RESULT_OK, i);
                    }
                    finish();
                    break;
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NewContactMsg:
                    ContactBean contact = (ContactBean) msg.obj;
                    // Runs on the main thread; the list is refreshed after every single contact.
                    mContactsData.add(contact);
                    mImportContactsAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the worker thread started in onCreate and only hands results to the UI through
     * mHandler.
     */
    public void findAllContacts() {
        //1.获取内容解析者
        ContentResolver cr = getContentResolver();
        //2.要查询的列
        String[] projection;
        // From KITKAT_WATCH onward the second column is "phonebook_label", before it "sort_key";
        // either way it is read as column 1, and rows are always ordered by sort_key with
        // localized collation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            projection = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME,
                    "phonebook_label",
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.LOOKUP_KEY};
        } else {
            projection = new String[]{
                    ContactsContract.Contacts.DISPLAY_NAME,
                    "sort_key",
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts.LOOKUP_KEY};
        }

        String sortKey = "sort_key";
        //3.查询联系人
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, sortKey + " COLLATE LOCALIZED asc");
        //4.判断是否有下一个联系人
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String nameFile = cursor.getString(0); //名字
                String sortKeyFile = cursor.getString(1); //首字母
                // Each contact's id selects its phone rows; a contact with several numbers yields
                // one bean per accepted number.
                int contactId = cursor.getInt(2);   //_id

                //根据contact_id 到 data表里查询该联系人的电话号码
                Cursor indata = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, "contact_id = " + contactId, null, null);

                //判断data表查询出来的 数据 是否有下一条
                if (indata != null && indata.moveToFirst()) {
                    do {
                        // In phone rows the "data1" column holds the number as entered.
                        String pnumber = indata.getString(indata.getColumnIndex("data1")); //联系人的电话号码
                        StringBuilder strBuilder = new StringBuilder();
                        boolean findFirstOne = false;
                        // Drops non-digits and every digit before the first '1'. For example, "+86
                        // 138-0013-8000" skips 8 and 6 and yields "13800138000"; a number with no
                        // '1' yields an empty string.
                        for (int i = 0; i < pnumber.length(); i++) {//只保留从第一个数字1开始的数字，去掉+86等前缀
                            if (!Character.isDigit(pnumber.charAt(i))) { //跳过非数字字符
                                continue;
                            }
                            if (findFirstOne == false) {
                                if (pnumber.charAt(i) == '1') {
                                    strBuilder.append(pnumber.charAt(i));
                                    findFirstOne = true;
                                }
                                continue;
                            }
                            strBuilder.append(pnumber.charAt(i));
                        }
                        // A rejected number posts nothing; continue jumps to the moveToNext test
                        // of the inner loop.
                        if (!StringUtils.isChinaPhone(strBuilder.toString())) {
                            continue;
                        }
                        ContactBean contact = new ContactBean();
                        contact.setName(nameFile);
                        // The sort key shrinks to its first character in upper case, or "#" when
                        // null or empty, which is what the search matches against.
                        contact.setSortKey(sortKeyFile == null || sortKeyFile.isEmpty() ? "#" : sortKeyFile.substring(0, 1).toUpperCase());
                        contact.setPhone(strBuilder.toString());
                        // Obtaining the message with mHandler sets it as the target, so
                        // sendMessage delivers it to handleMessage on the main thread.
                        Message msg = Message.obtain(mHandler);
                        msg.what = NewContactMsg;
                        msg.obj = contact;
                        mHandler.sendMessage(msg);
                    } while (indata.moveToNext());
                }
                indata.close();
            } while (cursor.moveToNext()); //判断是否有下一个联系人
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
