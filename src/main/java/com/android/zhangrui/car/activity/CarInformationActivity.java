/*
 * Shows one car's details. The object id passed as the "objectid" extra is used to fetch a
 * CarInformation record from Bmob, and its fields fill the text views while a progress bar spins.
 * On success the record's photo URL is handed to download, which fetches the bitmap through a
 * Volley queue that is created on first use and stopped in onDestroy. The rent button is shown
 * only when the car's status is 未出租, and pressing it passes the displayed car number to
 * CarRegistrationActivity under the "carid" extra.
 */
package com.android.zhangrui.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.android.zhangrui.car.R;
import com.android.zhangrui.car.bean.CarInformation;

public class CarInformationActivity extends Activity implements View.OnClickListener{
    private TextView title;
    private TextView back;
    private TextView carnumber;
    private TextView carmodels;
    private TextView carintroduce;
    private TextView price;
    private ImageView imageView;
    private Button btn_thiscar;
    /**
     * Photo URL from the last successful lookup; download reads it, so it must be set before
     * download is called.
     */
    private String uri;
    private ProgressBar progressBar;
    /**
     * Created lazily by download, so a screen whose lookup fails never builds a queue.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carinformation);


        initView();
        search();

    }

    /**
     * 通过objectid查询到车的信息
     */
    private void search(){
        String objectid = getIntent().getStringExtra("objectid");
        BmobQuery<CarInformation> query = new BmobQuery<CarInformation>();
        query.addWhereEqualTo("objectid", objectid);
        // The record is fetched directly by its object id. A failed lookup leaves the fields blank.
        query.getObject(this, objectid, new GetListener<CarInformation>() {
            @Override
            public void onSuccess(CarInformation carinfo) {
                progressBar.setVisibility(View.GONE);
                title.setText("车号："+carinfo.getCarnumber().toString());
                carnumber.setText(carinfo.getCarnumber().toString());
                carmodels.setText(carinfo.getCarmodels().toString());
                carintroduce.setText(carinfo.getCarintroduce().toString());
                // The price and its unit are joined with no separator, so a price of 200 with
                // classifier "/天" shows as "200/天".
                price.setText(carinfo.getPrice().toString()+carinfo.getClassifier());
                uri=carinfo.getImg().toString();//获取车照片的ur路径
                download();//根据ur路径下载车照片

                // Any status other than the two checked values leaves the button at the visibility
                // the layout gives it.
                if (carinfo.getChoiceid().toString().equals("已出租")){
                    btn_thiscar.setVisibility(View.INVISIBLE);
                }else if (carinfo.getChoiceid().toString().equals("未出租")){
                    btn_thiscar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CarInformationActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 下载车照片
     */
    public void download(){
        // A max width and height of 0 tell Volley not to scale the image down, and RGB_565 stores
        // two bytes per pixel instead of four; a failed download falls back to the bundled default
        // picture.
        ImageRequest imageRequest = new ImageRequest(uri,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        imageView.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.drawable.default_diagram);
            }
        });
        // One queue serves every download of this screen and stops with it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        mQueue.add(imageRequest);
    }

    private void initView(){
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        title = (TextView)findViewById(R.id.title_name);
        back = (TextView)findViewById(R.id.bt_back);
        // The title stays empty until the lookup succeeds and writes the car number into it.
        title.setText("");
        back.setOnClickListener(this);
        carnumber = (TextView)findViewById(R.id.carnumber);
        carmodels = (TextView)findViewById(R.id.carmodels);
        carintroduce = (TextView)findViewById(R.id.carintroduce);
        price = (TextView)findViewById(R.id.price);
        imageView = (ImageView)findViewById(R.id.img_car);
        btn_thiscar = (Button)findViewById(R.id.thiscar);
        btn_thiscar.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_back:
             finish();
                break;
            case R.id.thiscar:
                // The lookup runs again asynchronously, so the car number put into the intent
                // below is the one already on screen, not a freshly fetched one.
                search();
                Intent intent = new Intent(CarInformationActivity.this,CarRegistrationActivity.class);
                // CarRegistrationActivity reads this "carid" extra into its car-number input.
                intent.putExtra("carid",carnumber.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a download was started; stopping it halts its dispatcher
        // threads so they do not outlive the screen.
        if (mQueue != null) {
            mQueue.stop();
        }
    }
}
