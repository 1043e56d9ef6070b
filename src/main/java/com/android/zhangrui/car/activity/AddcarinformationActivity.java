/*
 * Collects a car's details in a form and saves them as a CarInformation record for the logged-in
 * Bmob user, with an optional cropped photo. Tapping the image opens a dialog that picks the
 * gallery or the camera. Either result goes through the crop intent, and the returned bitmap is
 * shown, written to a file and uploaded; the upload's URL replaces `uri`. Submitting first runs
 * search() to look for the same car number under the current user, and only an empty result leads
 * to submit(), which checks the fields, parses the price and saves. The spinner listener keeps
 * `classifier` in step with the chosen price unit.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import cn.bmob.v3.listener.UploadFileListener;

import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.CarInformation;
import com.android.zhangrui.car.constants.Utils;

import java.io.File;
import java.util.List;

/**
 * 添加车辆信息
 */
public class AddcarinformationActivity extends Activity implements View.OnClickListener {
    /**
     * Fields hold the form views, the cropped photo and the upload state; submit() reads the
     * EditTexts, `classifier` and `uri` at the moment it runs.
     */
    private TextView title, back;
    private Button submit, cancel;
    private BmobFile bmobFile;
    private Bitmap photo;
    private ImageView imageView_car;
    private EditText carnumber, carmodels, carintroduce, price;
    /**
     * The request codes are matched in onActivityResult. CHOOSE_PICTURE and TAKE_PICTURE also
     * equal the dialog item positions 0 and 1, so the dialog's `which` switch can use them
     * directly.
     */
    protected static final int CHOOSE_PICTURE = 0;
    protected static final int TAKE_PICTURE = 1;
    private static final int CROP_SMALL_PICTURE = 2;
    /**
     * Static. It first holds the camera output file, and startPhotoZoom then overwrites it with
     * whichever uri is being cropped.
     */
    protected static Uri tempUri;
    private Spinner spinner = null;
    /**
     * Stays null until the spinner reports a selection; submit() stores whatever value it holds at
     * that moment.
     */
    private String classifier;
    private static final String[] units = {"/天", "/小时"};
    private ProgressBar progressBar;

    /**
     * Image URL saved with the record when no upload has succeeded; the upload onSuccess callback
     * replaces it.
     */
    private String uri = "http://images.example/default_car.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcarinformation);
        initView();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        title = (TextView) findViewById(R.id.title_name);
        back = (TextView) findViewById(R.id.bt_back);
        title.setText("添加车辆信息");
        back.setOnClickListener(this);

        carnumber = (EditText) findViewById(R.id.carnumber);
        carmodels = (EditText) findViewById(R.id.carmodels);
        carintroduce = (EditText) findViewById(R.id.carintroduce);
        price = (EditText) findViewById(R.id.price);
        imageView_car = (ImageView) findViewById(R.id.img_car);
        // The description starts filled from a string resource, so it passes submit()'s non-empty
        // check unless the user clears it.
        carintroduce.setText(R.string.carintroduce);
        spinner = (Spinner) findViewById(R.id.spinner);
        //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, units);
        //设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        spinner.setAdapter(adapter);
        //  添加事件Spinner事件监听
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        submit = (Button) findViewById(R.id.submit);
        cancel = (Button) findViewById(R.id.cancel);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        imageView_car.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            // Submit does not save directly: search() checks for a duplicate car number first and
            // calls submit() only when none exists.
            case R.id.submit:
                search();
                break;
            case R.id.cancel:
                clean();
                break;
            case R.id.img_car:
                showChoosePicDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 选择提示对话框
     */
    protected void showChoosePicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置照片");
        String[] items = {"选择本地照片", "拍照"};
        builder.setNegativeButton("取消", null);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case CHOOSE_PICTURE: // 选择本地照片
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                        startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
                        break;
                    case TAKE_PICTURE: // 拍照
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to a fixed image.jpg at the external
                        // storage root, so each capture overwrites the previous one.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as a cancelled picker or camera, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    // The gallery returns the picked image's content uri in the result intent,
                    // while the camera result relies on the tempUri set before launch.
                    startPhotoZoom(data.getData());
                    break;
                case TAKE_PICTURE:
                    startPhotoZoom(tempUri);
                    break;
                case CROP_SMALL_PICTURE:
                    // Only the crop result carries a bitmap, in its extras; a null intent leaves
                    // the current image and uri unchanged.
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    protected void startPhotoZoom(Uri uri) {
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        // Overwrites the shared tempUri so it now points at the image being cropped.
        tempUri = uri;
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
     * 保存裁剪之后的图片数据
     */
    protected void setImageToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // Keys on the "data" extra requested by startPhotoZoom. The bitmap is displayed at
            // once and then uploaded.
            photo = extras.getParcelable("data");
            imageView_car.setImageBitmap(photo);
            uploadPic(photo);
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(Bitmap bitmap) {
        progressBar.setVisibility(View.VISIBLE);
        // 获取图片路径
        String imagePath = Utils.savePhoto(bitmap, Environment
                        .getExternalStorageDirectory().getAbsolutePath(),
                String.valueOf(System.currentTimeMillis()));
        Log.e("imagePath", "" + imagePath);
        if (imagePath != null) {
            // 上传文件
            bmobFile = new BmobFile(new File(imagePath));
            // The upload is asynchronous and `uri` changes only in onSuccess. A submit that runs
            // before this callback saves the previous URL, and a failed upload keeps it.
            bmobFile.uploadblock(this, new UploadFileListener() {
                @Override
                public void onProgress(Integer value) {

                }

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    uri = bmobFile.getFileUrl(AddcarinformationActivity.this);
                    Log.d("上传文件成功:", uri);
                    Toast.makeText(AddcarinformationActivity.this, "照片选择成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AddcarinformationActivity.this, "照片选择失败", Toast.LENGTH_SHORT).show();
                    Log.d("上传文件失败：", msg);
                }
            });
        }
    }

    //清空
    private void clean() {
        // Clears only the four text fields; the spinner choice, the shown photo and `uri` are kept
        // for the next record.
        carnumber.setText("");
        carmodels.setText("");
        carintroduce.setText("");
        price.setText("");

    }

    //查询是否存在这种车牌
    private void search() {
        BmobQuery<CarInformation> query = new BmobQuery<>();
        //查询当前用户名下车牌号与输入相同的车辆
        query.addWhereEqualTo("userid", BmobUser.getCurrentUser(AddcarinformationActivity.this).getObjectId());
        query.addWhereEqualTo("carnumber", carnumber.getText().toString());
        query.findObjects(this, new FindListener<CarInformation>() {
            @Override
            public void onSuccess(List<CarInformation> object) {
                // An empty list means the number is free and leads to the save; any match only
                // shows a toast.
                if (object.size() == 0) {
                    submit();
                } else if (object.size() > 0) {
                    Toast.makeText(AddcarinformationActivity.this, "该车号已存在", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed query saves nothing and shows the same message as a failed save.
                Toast.makeText(AddcarinformationActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void submit() {
        progressBar.setVisibility(View.VISIBLE);
        // All four fields must be non-empty. The text is not trimmed, so a field holding only
        // spaces passes this check.
        if (carnumber.getText().toString().length() > 0 && carmodels.getText().toString().length() > 0 &&
                price.getText().toString().length() > 0 && carintroduce.getText().toString().length() > 0) {
            final CarInformation carInformation = new CarInformation();
            BmobUser user = BmobUser.getCurrentUser(AddcarinformationActivity.this);
            carInformation.setUserid(user.getObjectId());
            carInformation.setCarnumber(carnumber.getText().toString());
            carInformation.setCarmodels(carmodels.getText().toString());
            carInformation.setCarintroduce(carintroduce.getText().toString());
            // Integer.valueOf takes only an optional sign and decimal digits within int range (up
            // to 2147483647); any other text is refused and nothing is saved.
            try {
                carInformation.setPrice(Integer.valueOf(price.getText().toString()));
            } catch (NumberFormatException e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "价格填写有误", Toast.LENGTH_SHORT).show();
                return;
            }
            carInformation.setClassifier(classifier);
            // Every new record starts with this fixed choiceid string, which marks the car as not
            // yet rented.
            carInformation.setChoiceid("未出租");
            carInformation.setImg(uri);
            // Saving is asynchronous. Both callbacks hide the progress bar, and the form is left
            // filled either way.
            carInformation.save(AddcarinformationActivity.this, new SaveListener() {

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AddcarinformationActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int code, String msg) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AddcarinformationActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }

            });
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "信息填写不全", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Maps the spinner position onto `units`, the same array that backs the adapter, so positions
     * 0 and 1 give the per-day and per-hour suffixes.
     */
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // The selected position is used directly as an index into units.
            classifier = units[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

}
