/*
 * Collects a rental registration and saves it as an OrderInformation record in Bmob: the
 * customer's details, one or more of the user's unrented cars, a price unit and an optional
 * portrait photo. Each car number typed in is checked by judgement, which queries the current
 * user's unrented cars with that number. On a match it appends the number to the chosen-cars
 * field, bumps carCount and adds the car's price to the running total in the price field. The
 * photo goes from the dialog to the gallery or camera, then through the system crop to
 * setImageToView and uploadPic, whose uploaded file URL replaces uri. After confirmation, submit
 * saves the order and settlementway marks the chosen cars as 已出租.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.bean.OrderInformation;
import com.android.zhangrui.car.constants.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CarRegistrationActivity extends Activity implements View.OnClickListener{
    private TextView title;
    private TextView back;
    private ProgressBar progressBar;
    private EditText customername;
    private EditText ID;
    private EditText phonenumber;
    private EditText number;
    private EditText choicecarnumber;
    private EditText carnumber;
    private EditText price;
    private EditText taketime;
    private EditText discount;

    private ImageButton add;
    private Button submit;
    private Button cancel;
    private Spinner spinner = null;
    /**
     * Index-matched with the spinner positions: position 0 is per day and 1 is per hour, and the
     * selected entry becomes classifier.
     */
    private static final String[] rentalUnits = {"/天","/小时"};
    /**
     * Stays 0 until the first car is added; judgement uses it to decide whether to overwrite the
     * price field or add to it, and clean resets it.
     */
    private int registered = 0;
    /**
     * Number of cars added so far; it is written into the number field and saved as the order's
     * car count, whatever that field shows.
     */
    private int carCount = 0;


    /****************图片选择*****************/
    private ImageView image_headportrait;
    /**
     * These codes double as the dialog item indexes (0 gallery, 1 camera) and as the request codes
     * matched in onActivityResult.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Static, so every instance shares it; it holds the camera's output file until the crop
     * request reuses it, and startPhotoZoom overwrites it with whichever uri it crops.
     */
    protected static Uri tempUri;
    private Bitmap photo;
    /**
     * Kept in a field so the upload callback can read the file's remote URL once the upload ends.
     */
    private BmobFile bmobFile;
    /**
     * Image URL saved with the order; it keeps this default unless an upload succeeds.
     */
    private String uri="http://images.example/2016/09/10/default_headportrait.png";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carregistration);


        initView();

    }

    private void initView(){
        image_headportrait = (ImageView)findViewById(R.id.image_headportrait);
        image_headportrait.setOnClickListener(this);

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        title = (TextView)findViewById(R.id.title_name);
        title.setText("租车登记");
        back = (TextView)findViewById(R.id.bt_back);
        back.setOnClickListener(this);

        //获取日期
        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy年MM月dd日 HH:mm:ss ");
        Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
        // Formatted once when the screen opens, so every later reset of taketime uses the opening
        // time, not the time of the reset.
        currentTime = formatter.format(curDate);

        //绑定Spinner并初始化组件数据
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, rentalUnits);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Android reports the first selection once the spinner is laid out, so classifier gets the
        // first unit and taketime is filled without any user action.
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

        customername = (EditText)findViewById(R.id.et_name);
        ID = (EditText)findViewById(R.id.et_id);
        phonenumber = (EditText)findViewById(R.id.et_phonenumber);
        number = (EditText)findViewById(R.id.et_number);
        choicecarnumber = (EditText)findViewById(R.id.et_choicecarnumber);
        carnumber = (EditText)findViewById(R.id.et_carnumber);
        price = (EditText)findViewById(R.id.et_price);
        taketime = (EditText)findViewById(R.id.et_taketime);
        discount = (EditText)findViewById(R.id.et_discount);

        add = (ImageButton)findViewById(R.id.btn_addcarnumber);
        submit = (Button)findViewById(R.id.btn_submit);
        cancel = (Button)findViewById(R.id.btn_cancel);

        // Car number handed over from the detail screen as "carid"; it only pre-fills the input,
        // and the car is not counted until the add button runs judgement.
        String carid = getIntent().getStringExtra("carid");//获取上一页面传递的carnumber
        carnumber.setText(carid);

        add.setOnClickListener(this);
        add.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swaps the add button's background while it is held; returning false lets the
                // click listener still receive the tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    view.setBackgroundResource(R.drawable.addcarnumberdown);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setBackgroundResource(R.drawable.addcarnumber);
                }
                return false;
            }
        });
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back://返回
                finish();
                break;
            case R.id.btn_addcarnumber:
                if (carnumber.getText().toString().equals("")){//用户没有输入车号的时候的提示
                    Toast.makeText(this,"请输入车号",Toast.LENGTH_SHORT).show();
                }else if (Arrays.asList(choicecarnumber.getText().toString().split("   ")).contains(carnumber.getText().toString())){
                    Toast.makeText(this,"该车已添加",Toast.LENGTH_SHORT).show();//同一辆车只登记一次
                }else if (!carnumber.getText().toString().equals("")){
                    judgement();
                }
                break;
            case R.id.btn_submit://提交信息
                reconfirm();
                break;
            case R.id.btn_cancel://清空信息
                clean();
                break;
            case R.id.image_headportrait:
                showChoosePicDialog();//选择照片

                break;


        }
    }


    /**
     * 显示选择对话框
     */
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置头像");
        String[] items = { "选择本地照片", "拍照" };
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        // The picked image's content URI comes back in onActivityResult as
                        // data.getData().
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size picture to image.jpg at the root of
                        // external storage instead of returning it, so onActivityResult crops from
                        // tempUri rather than from the returned intent.
                        tempUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "image.jpg"));
                        // 将拍照所得的相片保存到SD卡根目录
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(openCameraIntent, TAKE_PICTURE);
                        break;
                }

            }
        });
        builder.create().show();
    }
    /**
     * 处理回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops come back with another result code and are ignored, leaving
        // the current photo and uri unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    startPhotoZoom(data.getData());
                    break;

                case TAKE_PICTURE:
                    startPhotoZoom(tempUri);
                    break;

                // Crop is the last step of the chain, and only its result reaches setImageToView.
                case CROP_SMALL_PICTURE:
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    protected void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // Because return-data was set, the crop activity returns the cropped bitmap under the
            // "data" extra.
            photo = extras.getParcelable("data");
            image_headportrait.setImageBitmap(photo);
            uploadPic(photo);
        }
    }

    /**
     * 裁剪请求的图片
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        tempUri = uri;
        // An implicit intent, so whichever installed app handles this action does the cropping;
        // the extras below ask for a square 150 by 150 bitmap returned inside the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_SMALL_PICTURE);
    }

    /**
     * 上传图片
     */
    private void uploadPic(Bitmap photo) {
        progressBar.setVisibility(View.VISIBLE);
        // 上传头像
        final String picPath = Utils.savePhoto(photo, Environment.getExternalStorageDirectory().getAbsolutePath(),
                String.valueOf(System.currentTimeMillis()));
        Log.e("imagePath","" + picPath);
        if (picPath != null) {

            bmobFile = new BmobFile(new File(picPath));
            // The upload runs asynchronously, and uri keeps its previous value until onSuccess, so
            // an order submitted before the success toast carries the old image URL.
            bmobFile.uploadblock(this, new UploadFileListener() {

                @Override
                public void onSuccess() {

                    // From here on, the uploaded file's URL is the image stored on the next
                    // submitted order.
                    uri=bmobFile.getFileUrl(CarRegistrationActivity.this);
                    progressBar.setVisibility(View.GONE);
                    Log.d("上传文件成功:",  uri);
                    Toast.makeText(CarRegistrationActivity.this, "照片选择成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    progressBar.setVisibility(View.GONE);
                    Log.d("上传文件失败：", msg);
                }
                @Override
                public void onProgress(Integer value) {

                }

            });
        }
    }



    private String classifier;
    protected String currentTime;
    /**
     * 选择计价单位
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes rentalUnits directly, so the spinner's adapter must keep using that
            // same array.
            classifier = rentalUnits[position];
            // Each selection also resets the take time to the screen's opening time, which
            // discards any manual edit of that field.
            taketime.setText(currentTime);//用户进来登记时时间默认赋值

        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }



    /**
     * 查询车号对应的未出租车辆并加入已选车号
     */
    private void judgement(){
        final BmobUser user = BmobUser.getCurrentUser(CarRegistrationActivity.this);
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        query.order("-createdAt");
        // Only cars whose userid is the signed-in user's object id can match.
        query.addWhereEqualTo("userid",user.getObjectId());
        query.addWhereEqualTo("choiceid","未出租");
        query.addWhereEqualTo("carnumber",carnumber.getText().toString());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> list) {
                // An empty list means no unrented car of this user has that number; the input is
                // cleared and the count and total are left as they were.
                if (list.size() != 0) {
                    carCount++;
                    // Appends the number with the three-space separator that the duplicate check
                    // in onClick splits on.
                    choicecarnumber.setText(choicecarnumber.getText().toString() + carnumber.getText().toString()+"   ");
                    carnumber.setText("");
                    number.setText(String.valueOf(carCount));

                    //查询所有的车的价格并相加
                    pricelist = new ArrayList<Integer>();
                    // carPrice ends up holding the price of the last matching record.
                    for (int i = 0; i < list.size(); i++) {
                        pricelist.add(list.get(i).getPrice());
                        carPrice = pricelist.get(i);
                    }
                    // Worked example: a first car at 200 writes "200"; a second car at 150 reads
                    // back "200" and writes "350", so the field must still hold only digits
                    // whenever a car is added.
                    if (registered == 0) {//判断用户是否是第一次登记
                        price.setText(String.valueOf(carPrice));
                        registered++;
                    } else {
                        int calculation = carPrice + Integer.valueOf(price.getText().toString());
                        price.setText(String.valueOf(calculation));
                    }
                } else {
                    carnumber.setText("");
                    Toast.makeText(CarRegistrationActivity.this,"该车不存在或已出租",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int i, String s) {
                // A query error leaves the typed number in place so the user can retry.
                Toast.makeText(CarRegistrationActivity.this,"添加失败", Toast.LENGTH_LONG).show();
            }
        });


    }

    private void reconfirm(){
        // submit runs only after the user confirms; the negative button just closes the dialog.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("确定登记吗？").setIcon(R.drawable.exclamatory).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               submit();
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 添加信息
     */
    private void submit(){
        progressBar.setVisibility(View.VISIBLE);
        // Six fields must be non-empty; take time and discount may be blank, and the photo is
        // optional because uri has a default.
        if (customername.getText().toString().length() > 0 && ID.getText().toString().length() > 0
                && phonenumber.getText().toString().length() > 0 && number.getText().toString().length() > 0
                && choicecarnumber.getText().toString().length() > 0 && price.getText().toString().length() > 0) {
            OrderInformation orderInformation = new OrderInformation();
            final BmobUser user = BmobUser.getCurrentUser(CarRegistrationActivity.this);
            orderInformation.setUserid(user.getObjectId());
            // A new order starts as 未完成 with total price "0" and empty return and total times.
            orderInformation.setSuccessid("未完成");
            orderInformation.setTotalprice("0");
            orderInformation.setCustomername(customername.getText().toString());
            orderInformation.setID(ID.getText().toString());//身份证号
            orderInformation.setPhonenumber(phonenumber.getText().toString());
            // The saved count comes from carCount, not from the number field's text.
            orderInformation.setNumber(String.valueOf(carCount));
            orderInformation.setChoicecarnumber(choicecarnumber.getText().toString());
            orderInformation.setPrice(price.getText().toString());
            // classifier is the unit last chosen in the spinner.
            orderInformation.setClassifier(classifier);
            orderInformation.setTaketime(taketime.getText().toString());
            orderInformation.setReturntime("");
            orderInformation.setTotaltime("");
            orderInformation.setDiscount(discount.getText().toString());
            orderInformation.setImg(uri);
            orderInformation.save(CarRegistrationActivity.this, new SaveListener() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CarRegistrationActivity.this, "登记成功", Toast.LENGTH_LONG).show();
                    /**
                     *将已出租列表中所有的车辆选择状态改为已出租，
                     */
                    settlementway();
                    // settlementway only starts its queries, so the screen closes without waiting
                    // for the car statuses to change.
                    finish();
                }

                @Override
                public void onFailure(int i, String s) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CarRegistrationActivity.this, "登记失败了哦，再来一次试试", Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "信息填写不全",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 清空信息
     */
    private void clean(){
        customername.setText("");
        ID.setText("");
        phonenumber.setText("");
        number.setText("");
        choicecarnumber.setText("");
        carnumber.setText("");
        price.setText("");
        // Take time goes back to the opening time instead of blank; the chosen unit and the
        // uploaded photo uri are kept.
        taketime.setText(currentTime);
        discount.setText("");
        // Resetting registered makes the next added car overwrite the price field rather than add
        // to it.
        registered = 0;
        carCount = 0;
    }

    ArrayList<String> objectidlist;
    ArrayList<Integer> pricelist;
    /**
     * Price of the last record matched in judgement's callback.
     */
    private int carPrice;

    /**
     * 将已选择的车号对应车辆的状态改为已出租
     */
    private void settlementway() {
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        final BmobUser user = BmobUser.getCurrentUser(CarRegistrationActivity.this);
        // The chosen-cars string is split back into car numbers to build the contained-in query
        // below.
        String[] carnumbers = choicecarnumber.getText().toString().split(" ");//这里以空格为参考将String转换为String数组
        for (String choice : carnumbers) {
            System.out.println(choice);
        }
        query.addWhereContainedIn("carnumber", Arrays.asList(carnumbers));//查询多个车的车号
        // Restricts the update to the user's own cars, the same filter judgement used when the
        // cars were added.
        query.addWhereEqualTo("userid", user.getObjectId());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> list) {

                // Object ids are collected in list order, so index i in the update loop refers to
                // the same record.
                objectidlist = new ArrayList<String>();
                for (int j = 0; j < list.size(); j++) {
                    objectidlist.add(list.get(j).getObjectId());
                }
                for (int i = 0; i < list.size(); i++) {
                    // A fresh object carrying only the new status is updated by object id, so each
                    // matched car has just its choiceid changed.
                    CarInformation car = new CarInformation();
                    car.setChoiceid("已出租");//将已选择的车号的状态改为已出租
                    car.update(CarRegistrationActivity.this, objectidlist.get(i), new UpdateListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int i, String s) {
                            // Each failed update shows its own toast, so several failures can show
                            // several toasts.
                            Toast.makeText(CarRegistrationActivity.this, "车辆状态更新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(CarRegistrationActivity.this, "车辆状态更新失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
