/*
 * Collects distinct barcode strings into codes, with one row per code shown in codeList. Codes
 * come from the intent's comma-separated "code", from manual entry, and from camera frames.
 * CameraManager's static camera is opened in onResume and closed in onPause, and the preview
 * starts only once both the camera and the surface exist, whichever comes last. Decoding runs
 * frame by frame: requestFrame registers a one-shot callback, onPreviewFrame decodes on an
 * AsyncTask, and onPostExecute asks for the next frame. Mode changes and finishing come in through
 * the BarCodeListen returned by getBarCodeListen.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.BarCodeListen;

/**
 * 扫码页（MenuActivity menuCode 25）：0 相机扫码，1 手动输入，2 选择（带回已收集的码）。
 * 结果：code=1 + array（码的列表），列表为空时 code=0（清空调用方的输入框）。
 */
public class BarCodeFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Kept in insertion order with no empty strings or duplicates, in step with the rows in
     * codeList.
     */
    private final ArrayList<String> codes = new ArrayList<>();
    /**
     * One reader shared by every decode; it is reset after each.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private LinearLayout codeList;
    private View inputRow;
    private SurfaceHolder holder;
    private boolean hasSurface = false;
    private boolean previewing = false;
    /**
     * 0 scans with the camera, 1 takes manual input; frames are requested only in mode 0.
     */
    private int mode = 0;

    private BarCodeListen barCodeListen = new BarCodeListen() {
        @Override
        public void setBarCodeListen(int keyCode) {
            switch (keyCode) {
                case 0:
                case 1:
                    // Mode 1 stops the frame loop because requestFrame does nothing there, so
                    // switching back to 0 has to restart it.
                    mode = keyCode;
                    inputRow.setVisibility(keyCode == 1 ? View.VISIBLE : View.GONE);
                    if (keyCode == 0) {
                        requestFrame();
                    }
                    break;
                case 2:
                    //选择：带回已收集的码
                    Intent intent = new Intent();
                    // With no codes the result carries code 0 and no array, which the header says
                    // clears the caller's input.
                    if (codes.isEmpty()) {
                        intent.putExtra("code", 0);
                    } else {
                        intent.putExtra("code", 1);
                        intent.putStringArrayListExtra("array", codes);
                    }
                    activity.setResult(10001, intent);
                    activity.finish();
                    break;
            }
        }
    };

    public BarCodeFragment() {
        super(R.layout.barcode);
    }

    public BarCodeListen getBarCodeListen() {
        return barCodeListen;
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        codeList = (LinearLayout) view.findViewById(R.id.barcode_list);
        inputRow = view.findViewById(R.id.barcode_input_row);
        final EditText input = (EditText) view.findViewById(R.id.barcode_input);
        view.findViewById(R.id.barcode_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCode(input.getText().toString().trim());
                input.setText("");
            }
        });
        // The prefill is split on commas and run through addCode, so "A, B,,A" yields just A and
        // B.
        String code = activity.getIntent().getStringExtra("code");
        if (code != null) {
            for (String c : code.split(",")) {
                addCode(c.trim());
            }
        }
        holder = ((SurfaceView) view.findViewById(R.id.barcode_preview)).getHolder();
        // Surface callbacks set hasSurface and start or stop the preview.
        holder.addCallback(this);
    }

    private void addCode(final String code) {
        // Blank and already collected codes are ignored, for both scanned and typed input.
        if (code.isEmpty() || codes.contains(code)) {
            return;
        }
        codes.add(code);
        final View item = LayoutInflater.from(getActivity()).inflate(R.layout.barcode_item, codeList, false);
        ((TextView) item.findViewById(R.id.barcode_item_code)).setText(code);
        item.findViewById(R.id.barcode_item_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes are unique, so removing by value drops exactly this row's code.
                codes.remove(code);
                codeList.removeView(item);
            }
        });
        codeList.addView(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        //相机在页面显示期间保持打开，MenuActivity 的闪光灯用它
        CameraManager.open();
        // Does nothing if the surface is not ready yet; surfaceCreated starts the preview later.
        startPreview();
    }

    @Override
    public void onPause() {
        // The preview is stopped before the camera is released.
        stopPreview();
        CameraManager.close();
        super.onPause();
    }

    private void startPreview() {
        Camera camera = CameraManager.camera;
        if (camera == null || !hasSurface || previewing) {
            return;
        }
        try {
            // Rotates only the on-screen preview; frame bytes keep sensor orientation, so
            // onPreviewFrame rotates them itself.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Set before requestFrame, which checks it.
            previewing = true;
            requestFrame();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (previewing && CameraManager.camera != null) {
            // Clears the pending callback so no frame is delivered after the preview stops.
            CameraManager.camera.setOneShotPreviewCallback(null);
            CameraManager.camera.stopPreview();
        }
        previewing = false;
    }

    private void requestFrame() {
        if (previewing && mode == 0) {
            // A one-shot callback delivers a single frame and then unregisters itself.
            CameraManager.camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // The size is read on the calling thread before the background task starts.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                //预览是竖屏显示的，先把亮度数据转 90 度
                int w = size.width, h = size.height;
                // Only the first w*h bytes, the luminance plane of the default NV21 preview
                // format, are used.
                byte[] rotated = new byte[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Turns the frame 90 degrees clockwise: pixel (x, y) moves to row x,
                        // column h-1-y. With w 4 and h 3, (0,0) goes to index 2 and (3,2) to index
                        // 9.
                        rotated[x * h + h - y - 1] = data[x + y * w];
                    }
                }
                // The rotated image is h wide and w tall, and the whole of it is decoded.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false);
                try {
                    return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (ReaderException e) {
                    // No code found in this frame; the loop simply moves on.
                    return null;
                } finally {
                    reader.reset();
                }
            }

            @Override
            protected void onPostExecute(String code) {
                // previewing drops results that come back after the preview has stopped.
                if (code != null && previewing) {
                    addCode(code.trim());
                }
                // Asked for even after a failed decode to keep scanning; it does nothing when
                // paused or in mode 1.
                requestFrame();
            }
        }.execute();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped as soon as its surface is gone.
        hasSurface = false;
        stopPreview();
    }
}
