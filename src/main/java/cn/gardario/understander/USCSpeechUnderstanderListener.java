package cn.gardario.understander;

import cn.gardario.nlu.USCSpeechUnderstanderBasicListener;

/**
 * 识别结果回调接口
 */
public interface USCSpeechUnderstanderListener extends USCSpeechUnderstanderBasicListener{


}
