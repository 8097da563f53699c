package app.util;

import com.calsatro.wx.R;
import com.calsatro.wx.entity.EngineersEntity;
import com.calsatro.wx.entity.EvaluateEntity;
import com.calsatro.wx.entity.Orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecoveryCache {

    public static String orderNo;
    public static Map<String,String> settings = new HashMap<>();
    public static EngineersEntity selectedEngineer = new EngineersEntity();
    public static List<String> recoveryNotices = new ArrayList<>();
    public static boolean active = false;
    public static String pageToken = "";
    public static String lastKeyword = "";
    public static String sessionId = "";
    public static String deviceName = "";
    public static String lastSource = "";
    // Status flags
    public static boolean recoveryDone = false;
    public static boolean scanning = false;
    public static boolean loading = false;
    public static boolean paused = false;
    public static boolean cancelled = false;
    public static boolean finished = false;
    public static boolean visible = false;
    public static boolean expanded = false;
    public static boolean selected = false;
    public static boolean verified = false;
    public static List<EngineersEntity> engineers;
    public static List<EvaluateEntity> evaluations;
    public static List<Orders> orders = new ArrayList<>();

    public static String lastPhone = "";
    public static String lastMessage = "";

    public static String apiToken;

    public static void setLastKeyword(String keyword) {
        lastKeyword = keyword;
    }

    public static void setPageToken(String token) {
        pageToken = token;
    }

    public static void setActive(boolean flag) {
        active = flag;
    }

    public static String getLastKeyword() {
        return lastKeyword;
    }

    public static String getPageToken() {
        return pageToken;
    }

    public static void setSessionId(String sessionId) {
        RecoveryCache.sessionId = sessionId;
    }

    public static String getLastSource() {
        return lastSource;
    }

    public static List<EngineersEntity> loadEngineers() {
        if (engineers != null && engineers.size()>10){
            return engineers;
        }
        engineers = new ArrayList<>();
        EngineersEntity engineers1 = new EngineersEntity();
        engineers1.setId(0);
        engineers1.setSatisfaction("4.8");
        engineers1.setExperience("8年");
        engineers1.setGrade("高级工程师");
        engineers1.setGrade_type(1);
        engineers1.setHead(R.mipmap.engineer_head1);
        engineers1.setIntro("认证高级工程师、数据专家");
        engineers1.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers1.setName("波波");
        engineers1.setNum("2.1629万");
        engineers1.setTime("96%");
        engineers1.setAdept("擅长：找回微信好友,找回微信聊天记录,导出微信聊天记录,找回微信转账记录,找回图片/视频/语音/附件");
        engineers.add(engineers1);

        EngineersEntity engineers2 = new EngineersEntity();
        engineers2.setId(1);
        engineers2.setSatisfaction("4.9");
        engineers2.setExperience("9年");
        engineers2.setGrade("高级工程师");
        engineers2.setGrade_type(1);
        engineers2.setHead(R.mipmap.engineer_head2);
        engineers2.setIntro("认证高级工程师、高级数据专家");
        engineers2.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers2.setName("大鹏");
        engineers2.setNum("2.5271万");
        engineers2.setTime("98%");
        engineers2.setAdept("擅长：找回微信好友,找回微信聊天记录,导出微信好友,找回微信转账记录,找回图片/视频/语音/附件");
        engineers.add(engineers2);

        EngineersEntity engineers3 = new EngineersEntity();
        engineers3.setId(2);
        engineers3.setSatisfaction("4.7");
        engineers3.setExperience("7年");
        engineers3.setGrade("中级工程师");
        engineers3.setGrade_type(2);
        engineers3.setHead(R.mipmap.engineer_head3);
        engineers3.setIntro("认证中级工程师、数据专家");
        engineers3.setLabel("责任心强、技术过硬、专业、成功率高、速度很快、服务态度好");
        engineers3.setName("阿杰");
        engineers3.setNum("1.8238万");
        engineers3.setTime("95%");
        engineers3.setAdept("擅长：找回微信好友,找回微信聊天记录,导出微信聊天记录,导出微信好友,找回微信转账记录,找回图片/视频/语音/附件");
        engineers.add(engineers3);

        EngineersEntity engineers4 = new EngineersEntity();
        engineers4.setId(3);
        engineers4.setSatisfaction("4.7");
        engineers4.setExperience("6年");
        engineers4.setGrade("中级工程师");
        engineers4.setGrade_type(2);
        engineers4.setHead(R.mipmap.engineer_head4);
        engineers4.setIntro("认证中级工程师、数据专家");
        engineers4.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers4.setName("小诺");
        engineers4.setNum("1.6569万");
        engineers4.setTime("94%");
        engineers4.setAdept("擅长：找回微信好友,找回微信聊天记录,找回微信转账记录,找回图片/视频/语音/附件");
        engineers.add(engineers4);

        EngineersEntity engineers5 = new EngineersEntity();
        engineers5.setId(4);
        engineers5.setSatisfaction("4.8");
        engineers5.setExperience("4年");
        engineers5.setGrade("中级工程师");
        engineers5.setGrade_type(2);
        engineers5.setHead(R.mipmap.engineer_head5);
        engineers5.setIntro("认证中级工程师");
        engineers5.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers5.setName("清石");
        engineers5.setNum("1.2378万");
        engineers5.setTime("96%");
        engineers5.setAdept("擅长：找回微信好友,找回微信聊天记录,导出微信好友,导出微信聊天记录,找回微信转账记录");
        engineers.add(engineers5);

        EngineersEntity engineers6 = new EngineersEntity();
        engineers6.setId(5);
        engineers6.setSatisfaction("4.7");
        engineers6.setExperience("3年");
        engineers6.setGrade("普通工程师");
        engineers6.setGrade_type(3);
        engineers6.setHead(R.mipmap.engineer_head6);
        engineers6.setIntro("认证普通工程师");
        engineers6.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers6.setName("梅子");
        engineers6.setNum("1.1205万");
        engineers6.setTime("95%");
        engineers6.setAdept("擅长：找回微信好友,找回微信聊天记录,导出微信聊天记录");
        engineers.add(engineers6);

        EngineersEntity engineers7 = new EngineersEntity();
        engineers7.setId(6);
        engineers7.setSatisfaction("4.8");
        engineers7.setExperience("2年");
        engineers7.setGrade("普通工程师");
        engineers7.setGrade_type(3);
        engineers7.setHead(R.mipmap.engineer_head7);
        engineers7.setIntro("认证普通工程师");
        engineers7.setLabel("技术过硬、责任心强、专业、成功率高、速度很快、服务态度好");
        engineers7.setName("小伟");
        engineers7.setNum("1.0879万");
        engineers7.setTime("96%");
        engineers7.setAdept("擅长：找回微信好友,找回微信聊天记录,找回图片/视频/语音/附件");
        engineers.add(engineers7);

        return engineers;
    }

    public static List<EvaluateEntity> loadEvaluations() {
        if (evaluations != null && evaluations.size()>10){
            return evaluations;
        }
        evaluations = new ArrayList<>();
        EvaluateEntity evaluateEntity = new EvaluateEntity();
        evaluateEntity.setPhone("181****3527");
        evaluateEntity.setEvaluate("下次我还找你们，希望没有下次了，这个丢了真的很麻烦，谢谢了。");
        evaluations.add(evaluateEntity);

        EvaluateEntity evaluateEntity2 = new EvaluateEntity();
        evaluateEntity2.setPhone("136****8760");
        evaluateEntity2.setEvaluate("一步到位");
        evaluations.add(evaluateEntity2);


        EvaluateEntity evaluateEntity3 = new EvaluateEntity();
        evaluateEntity3.setPhone("191****1251");
        evaluateEntity3.setEvaluate("物超所值，工程师还跟我说怎么保存数据，学到了哦");
        evaluations.add(evaluateEntity3);

        EvaluateEntity evaluateEntity4 = new EvaluateEntity();
        evaluateEntity4.setPhone("134****8965");
        evaluateEntity4.setEvaluate("该用户没有做出评价");
        evaluations.add(evaluateEntity4);


        EvaluateEntity evaluateEntity5 = new EvaluateEntity();
        evaluateEntity5.setPhone("186****3361");
        evaluateEntity5.setEvaluate("真的是很感谢");
        evaluations.add(evaluateEntity5);

        EvaluateEntity evaluateEntity6 = new EvaluateEntity();
        evaluateEntity6.setPhone("130****6855");
        evaluateEntity6.setEvaluate("比之前那家强太多了真的");
        evaluations.add(evaluateEntity6);

        EvaluateEntity evaluateEntity7 = new EvaluateEntity();
        evaluateEntity7.setPhone("176****4003");
        evaluateEntity7.setEvaluate("非常可以，技术杠杠的。");
        evaluations.add(evaluateEntity7);

        EvaluateEntity evaluateEntity8 = new EvaluateEntity();
        evaluateEntity8.setPhone("187****3391");
        evaluateEntity8.setEvaluate("好，很好，非常好。");
        evaluations.add(evaluateEntity8);

        EvaluateEntity evaluateEntity9 = new EvaluateEntity();
        evaluateEntity9.setPhone("136****1169");
        evaluateEntity9.setEvaluate("还行，辛苦了");
        evaluations.add(evaluateEntity9);

        EvaluateEntity evaluateEntity10 = new EvaluateEntity();
        evaluateEntity10.setPhone("183****8557");
        evaluateEntity10.setEvaluate("千言万语一句话，谢谢了");
        evaluations.add(evaluateEntity10);

        EvaluateEntity evaluateEntity11 = new EvaluateEntity();
        evaluateEntity11.setPhone("185****9909");
        evaluateEntity11.setEvaluate("嗯，不错不错");
        evaluations.add(evaluateEntity11);

        EvaluateEntity evaluateEntity12 = new EvaluateEntity();
        evaluateEntity12.setPhone("187****6996");
        evaluateEntity12.setEvaluate("厉害，祝越来越好");
        evaluations.add(evaluateEntity12);

        EvaluateEntity evaluateEntity13 = new EvaluateEntity();
        evaluateEntity13.setPhone("156****7313");
        evaluateEntity13.setEvaluate("很不错了");
        evaluations.add(evaluateEntity13);

        EvaluateEntity evaluateEntity14 = new EvaluateEntity();
        evaluateEntity14.setPhone("180****0067");
        evaluateEntity14.setEvaluate("还行吧");
        evaluations.add(evaluateEntity14);

        EvaluateEntity evaluateEntity15 = new EvaluateEntity();
        evaluateEntity15.setPhone("188****2912");
        evaluateEntity15.setEvaluate("基本上需要的都恢复了，工程师还说我这个情况比较复杂，用的时间稍微久了点，不过结果还是好的");
        evaluations.add(evaluateEntity15);

        EvaluateEntity evaluateEntity16 = new EvaluateEntity();
        evaluateEntity16.setPhone("134****3729");
        evaluateEntity16.setEvaluate("找到了呀");
        evaluations.add(evaluateEntity16);

        EvaluateEntity evaluateEntity17 = new EvaluateEntity();
        evaluateEntity17.setPhone("181****7788");
        evaluateEntity17.setEvaluate("6666666666");
        evaluations.add(evaluateEntity17);

        EvaluateEntity evaluateEntity18 = new EvaluateEntity();
        evaluateEntity18.setPhone("185****0337");
        evaluateEntity18.setEvaluate("工程师有点严格，跟老师一样，问我怎么这么不小心，哈哈哈，不过还好恢复出来了，蟹蟹啦");
        evaluations.add(evaluateEntity18);

        EvaluateEntity evaluateEntity19 = new EvaluateEntity();
        evaluateEntity19.setPhone("173****9966");
        evaluateEntity19.setEvaluate("后面的兄弟，信我的，下单就完事了，工程师帮你搞定。");
        evaluations.add(evaluateEntity19);

        EvaluateEntity evaluateEntity20 = new EvaluateEntity();
        evaluateEntity20.setPhone("151****0502");
        evaluateEntity20.setEvaluate("该用户没有做出评价");
        evaluations.add(evaluateEntity20);


        EvaluateEntity evaluateEntity21 = new EvaluateEntity();
        evaluateEntity21.setPhone("137****1686");
        evaluateEntity21.setEvaluate("点赞！");
        evaluations.add(evaluateEntity21);

        EvaluateEntity evaluateEntity22 = new EvaluateEntity();
        evaluateEntity22.setPhone("181****7919");
        evaluateEntity22.setEvaluate("我觉得不错啊");
        evaluations.add(evaluateEntity22);


        EvaluateEntity evaluateEntity23 = new EvaluateEntity();
        evaluateEntity23.setPhone("131****9900");
        evaluateEntity23.setEvaluate("本来没抱希望了，但是没想到让工程师找回来了，专业的果然不一样，超值！！");
        evaluations.add(evaluateEntity23);

        EvaluateEntity evaluateEntity24 = new EvaluateEntity();
        evaluateEntity24.setPhone("189****8587");
        evaluateEntity24.setEvaluate("有点厉害");
        evaluations.add(evaluateEntity24);


        EvaluateEntity evaluateEntity25 = new EvaluateEntity();
        evaluateEntity25.setPhone("137****3890");
        evaluateEntity25.setEvaluate("能教我怎么恢复吗？嘻嘻");
        evaluations.add(evaluateEntity25);

        EvaluateEntity evaluateEntity26 = new EvaluateEntity();
        evaluateEntity26.setPhone("188****3682");
        evaluateEntity26.setEvaluate("太厉害了吧，我还没反应过来，就恢复完成了哈哈哈");
        evaluations.add(evaluateEntity26);


        EvaluateEntity evaluateEntity27 = new EvaluateEntity();
        evaluateEntity27.setPhone("188****4823");
        evaluateEntity27.setEvaluate("好多几年前的东西都恢复出来了，太厉害了吧。");
        evaluations.add(evaluateEntity27);

        EvaluateEntity evaluateEntity28 = new EvaluateEntity();
        evaluateEntity28.setPhone("137****7997");
        evaluateEntity28.setEvaluate("我就试试，反正也不贵，找回来就好，工程师挺不错的");
        evaluations.add(evaluateEntity28);


        EvaluateEntity evaluateEntity29 = new EvaluateEntity();
        evaluateEntity29.setPhone("181****1119");
        evaluateEntity29.setEvaluate("各位小仙女~~这是一个好评模板，不要看了下面都是废话");
        evaluations.add(evaluateEntity29);


        EvaluateEntity evaluateEntity30 = new EvaluateEntity();
        evaluateEntity30.setPhone("156****0299");
        evaluateEntity30.setEvaluate("什么叫TMD专业？这就是TMD专业。");
        evaluations.add(evaluateEntity30);


        EvaluateEntity evaluateEntity31 = new EvaluateEntity();
        evaluateEntity31.setPhone("183****6736");
        evaluateEntity31.setEvaluate("五星好评啊");
        evaluations.add(evaluateEntity31);


        EvaluateEntity evaluateEntity32 = new EvaluateEntity();
        evaluateEntity32.setPhone("183****0817");
        evaluateEntity32.setEvaluate("专业的确实不一样，找手机店的根本不靠谱");
        evaluations.add(evaluateEntity32);


        EvaluateEntity evaluateEntity33 = new EvaluateEntity();
        evaluateEntity33.setPhone("186****1789");
        evaluateEntity33.setEvaluate("结果是好的就好，我终于加上他了，谢谢你们");
        evaluations.add(evaluateEntity33);


        EvaluateEntity evaluateEntity34 = new EvaluateEntity();
        evaluateEntity34.setPhone("189****6247");
        evaluateEntity34.setEvaluate("无数个赞，无数个赞");
        evaluations.add(evaluateEntity34);

        EvaluateEntity evaluateEntity35 = new EvaluateEntity();
        evaluateEntity35.setPhone("155****0982");
        evaluateEntity35.setEvaluate("工程师好厉害呀");
        evaluations.add(evaluateEntity35);

        EvaluateEntity evaluateEntity36 = new EvaluateEntity();
        evaluateEntity36.setPhone("139****2060");
        evaluateEntity36.setEvaluate("虽然都是我看不懂的操作，不过真的很专一，很厉害");
        evaluations.add(evaluateEntity36);

        EvaluateEntity evaluateEntity37 = new EvaluateEntity();
        evaluateEntity37.setPhone("188****8936");
        evaluateEntity37.setEvaluate("还是专业的好");
        evaluations.add(evaluateEntity37);


        EvaluateEntity evaluateEntity38 = new EvaluateEntity();
        evaluateEntity38.setPhone("151****2120");
        evaluateEntity38.setEvaluate("工程师超厉害的，一直安慰我不要着急，然后就恢复成功了。");
        evaluations.add(evaluateEntity38);


        EvaluateEntity evaluateEntity39 = new EvaluateEntity();
        evaluateEntity39.setPhone("159****2220");
        evaluateEntity39.setEvaluate("怎么说呢，好评吧，毕竟找回那么多东西。");
        evaluations.add(evaluateEntity39);


        EvaluateEntity evaluateEntity40 = new EvaluateEntity();
        evaluateEntity40.setPhone("151****8660");
        evaluateEntity40.setEvaluate("欧洲人就是运气好，第一次找工程师就恢复成功了。嘻嘻");
        evaluations.add(evaluateEntity40);


        EvaluateEntity evaluateEntity41 = new EvaluateEntity();
        evaluateEntity41.setPhone("135****1359");
        evaluateEntity41.setEvaluate("我删的东西挺多的，工程师找了半天，给工程师敬业精神点赞");
        evaluations.add(evaluateEntity41);


        EvaluateEntity evaluateEntity42 = new EvaluateEntity();
        evaluateEntity42.setPhone("138****7686");
        evaluateEntity42.setEvaluate("还可以，基本上都找回来了。");
        evaluations.add(evaluateEntity42);


        EvaluateEntity evaluateEntity43 = new EvaluateEntity();
        evaluateEntity43.setPhone("180****4335");
        evaluateEntity43.setEvaluate("工程师你在哪？我请你吃饭");
        evaluations.add(evaluateEntity43);


        EvaluateEntity evaluateEntity44 = new EvaluateEntity();
        evaluateEntity44.setPhone("135****5983");
        evaluateEntity44.setEvaluate("确实恢复出来了很多东西，值这个价");
        evaluations.add(evaluateEntity44);


        EvaluateEntity evaluateEntity45 = new EvaluateEntity();
        evaluateEntity45.setPhone("180****0600");
        evaluateEntity45.setEvaluate("工程师说我来的优点玩，找回来了一部分，谢谢工程师了，以后一定小心");
        evaluations.add(evaluateEntity45);


        EvaluateEntity evaluateEntity46 = new EvaluateEntity();
        evaluateEntity46.setPhone("131****9352");
        evaluateEntity46.setEvaluate("我这个人比较粗心，老是删东西，不过以后我不怕了，删了有价值的我就找你们恢复就行了，哈哈");
        evaluations.add(evaluateEntity46);


        EvaluateEntity evaluateEntity47 = new EvaluateEntity();
        evaluateEntity47.setPhone("151****3529");
        evaluateEntity47.setEvaluate("很好了");
        evaluations.add(evaluateEntity47);


        EvaluateEntity evaluateEntity48 = new EvaluateEntity();
        evaluateEntity48.setPhone("155****1086");
        evaluateEntity48.setEvaluate("手机内存不够，老是删东西，不小心删的有价值的东西总算是找出来了");
        evaluations.add(evaluateEntity48);


        EvaluateEntity evaluateEntity49 = new EvaluateEntity();
        evaluateEntity49.setPhone("130****9314");
        evaluateEntity49.setEvaluate("小孩子乱玩手机，删了我不少东西，幸好及时找工程师，算是松了一口气了，这个价格值得了。");
        evaluations.add(evaluateEntity49);


        EvaluateEntity evaluateEntity50 = new EvaluateEntity();
        evaluateEntity50.setPhone("158****9895");
        evaluateEntity50.setEvaluate("我平常基本不写评论的，但是这次确实工程师帮我找回了非常重要的聊天记录，真的太感谢了");
        evaluations.add(evaluateEntity50);


        EvaluateEntity evaluateEntity51 = new EvaluateEntity();
        evaluateEntity51.setPhone("153****1112");
        evaluateEntity51.setEvaluate("靠谱");
        evaluations.add(evaluateEntity51);

        EvaluateEntity evaluateEntity52 = new EvaluateEntity();
        evaluateEntity52.setPhone("173****6587");
        evaluateEntity52.setEvaluate("找了很多都爱理不理，这个比较好，服务态度一级棒");
        evaluations.add(evaluateEntity52);

        EvaluateEntity evaluateEntity53 = new EvaluateEntity();
        evaluateEntity53.setPhone("137****7275");
        evaluateEntity53.setEvaluate("好评啦。没问题");
        evaluations.add(evaluateEntity53);

        EvaluateEntity evaluateEntity54 = new EvaluateEntity();
        evaluateEntity54.setPhone("138****0753");
        evaluateEntity54.setEvaluate("good");
        evaluations.add(evaluateEntity54);

        EvaluateEntity evaluateEntity55 = new EvaluateEntity();
        evaluateEntity55.setPhone("137****4888");
        evaluateEntity55.setEvaluate("我删了很多东西，工程师找了半天，给工程师敬业精神点赞。");
        evaluations.add(evaluateEntity55);

        EvaluateEntity evaluateEntity56 = new EvaluateEntity();
        evaluateEntity56.setPhone("186****9377");
        evaluateEntity56.setEvaluate("应该说这是我做的比较英明的决定，嘻嘻，果然要的数据都恢复出来了");
        evaluations.add(evaluateEntity56);


        EvaluateEntity evaluateEntity57 = new EvaluateEntity();
        evaluateEntity57.setPhone("133****2631");
        evaluateEntity57.setEvaluate("非常棒");
        evaluations.add(evaluateEntity57);


        EvaluateEntity evaluateEntity58 = new EvaluateEntity();
        evaluateEntity58.setPhone("139****9601");
        evaluateEntity58.setEvaluate("恢复得很好，工作人员很细心态度好");
        evaluations.add(evaluateEntity58);

        EvaluateEntity evaluateEntity59 = new EvaluateEntity();
        evaluateEntity59.setPhone("186****8111");
        evaluateEntity59.setEvaluate("工程师很耐心，售前售后客服也很nice");
        evaluations.add(evaluateEntity59);

        EvaluateEntity evaluateEntity60 = new EvaluateEntity();
        evaluateEntity60.setPhone("188****1234");
        evaluateEntity60.setEvaluate("工程师很专业很耐心的为我恢复数据");
        evaluations.add(evaluateEntity60);

        EvaluateEntity evaluateEntity61 = new EvaluateEntity();
        evaluateEntity61.setPhone("138****3636");
        evaluateEntity61.setEvaluate("在恢复的过程中，数据线经常断线，导致浪费了很多时间，但是工程师都是很耐心的在远程操作，而且安抚我的情绪");
        evaluations.add(evaluateEntity61);

        EvaluateEntity evaluateEntity62 = new EvaluateEntity();
        evaluateEntity62.setPhone("183****9156");
        evaluateEntity62.setEvaluate("数据量有点大，花的时间比较多，工程师服务好，技能专业");
        evaluations.add(evaluateEntity62);

        EvaluateEntity evaluateEntity63 = new EvaluateEntity();
        evaluateEntity63.setPhone("153****8910");
        evaluateEntity63.setEvaluate("对比其他家，这里的工程师很nice，不但技能专业，而且很耐心的在操作");
        evaluations.add(evaluateEntity63);

        EvaluateEntity evaluateEntity64 = new EvaluateEntity();
        evaluateEntity64.setPhone("137****1493");
        evaluateEntity64.setEvaluate("我的电脑有点卡，需要远程连接我的电脑来找回手机数据，耽误了工程师不少时间，谢谢工程师的耐心");
        evaluations.add(evaluateEntity64);

        EvaluateEntity evaluateEntity65 = new EvaluateEntity();
        evaluateEntity65.setPhone("136****6516");
        evaluateEntity65.setEvaluate("总算是找回来啦。太开心了，有些东西，大家都懂得");
        evaluations.add(evaluateEntity65);

        EvaluateEntity evaluateEntity66 = new EvaluateEntity();
        evaluateEntity66.setPhone("155****4818");
        evaluateEntity66.setEvaluate("服务很好，也很注重用户隐私，点赞");
        evaluations.add(evaluateEntity66);

        EvaluateEntity evaluateEntity67 = new EvaluateEntity();
        evaluateEntity67.setPhone("188****9988");
        evaluateEntity67.setEvaluate("服务流程很棒，在服务前都能引导我这个小白来进行恢复数据操作");
        evaluations.add(evaluateEntity67);

        EvaluateEntity evaluateEntity68 = new EvaluateEntity();
        evaluateEntity68.setPhone("139****8677");
        evaluateEntity68.setEvaluate("专业");
        evaluations.add(evaluateEntity68);

        EvaluateEntity evaluateEntity69 = new EvaluateEntity();
        evaluateEntity69.setPhone("186****9600");
        evaluateEntity69.setEvaluate("NB");
        evaluations.add(evaluateEntity69);

        EvaluateEntity evaluateEntity70 = new EvaluateEntity();
        evaluateEntity70.setPhone("188****5210");
        evaluateEntity70.setEvaluate("感觉看到了电影里面的黑客高手，哈哈哈");
        evaluations.add(evaluateEntity70);

        EvaluateEntity evaluateEntity71 = new EvaluateEntity();
        evaluateEntity71.setPhone("181****3652");
        evaluateEntity71.setEvaluate("我要的数据都找回来了，太感谢了");
        evaluations.add(evaluateEntity71);

        EvaluateEntity evaluateEntity72 = new EvaluateEntity();
        evaluateEntity72.setPhone("158****7013");
        evaluateEntity72.setEvaluate("赞");
        evaluations.add(evaluateEntity72);


        EvaluateEntity evaluateEntity73 = new EvaluateEntity();
        evaluateEntity73.setPhone("135****3295");
        evaluateEntity73.setEvaluate("该用户没有评论");
        evaluations.add(evaluateEntity73);

        EvaluateEntity evaluateEntity74 = new EvaluateEntity();
        evaluateEntity74.setPhone("189****7071");
        evaluateEntity74.setEvaluate("找了很久，总算找到我想要的服务效果和想要的数据了");
        evaluations.add(evaluateEntity74);


        EvaluateEntity evaluateEntity75 = new EvaluateEntity();
        evaluateEntity75.setPhone("166****6355");
        evaluateEntity75.setEvaluate("三星的数据好难找回，但是我已经成功找回来了，哈哈哈，感谢工程师");
        evaluations.add(evaluateEntity75);


        EvaluateEntity evaluateEntity76 = new EvaluateEntity();
        evaluateEntity76.setPhone("155****2155");
        evaluateEntity76.setEvaluate("工程师大晚上的都还能及时的服务，很赞");
        evaluations.add(evaluateEntity76);


        EvaluateEntity evaluateEntity77 = new EvaluateEntity();
        evaluateEntity77.setPhone("138****5922");
        evaluateEntity77.setEvaluate("工程师太贴心了，一直安抚我叫我不要着急，我是个电子产品的小白，最后恢复出我想要的数据，我觉得吧这就是真的的服务，真正的物有所值");
        evaluations.add(evaluateEntity77);

        EvaluateEntity evaluateEntity78 = new EvaluateEntity();
        evaluateEntity78.setPhone("189****7277");
        evaluateEntity78.setEvaluate("很赞");
        evaluations.add(evaluateEntity78);

        EvaluateEntity evaluateEntity79 = new EvaluateEntity();
        evaluateEntity79.setPhone("136****7930");
        evaluateEntity79.setEvaluate("服务意识高，很耐心，点赞");
        evaluations.add(evaluateEntity79);

        EvaluateEntity evaluateEntity80 = new EvaluateEntity();
        evaluateEntity80.setPhone("137****0795");
        evaluateEntity80.setEvaluate("工程师很专业，整个过程我都很舒心");
        evaluations.add(evaluateEntity80);

        EvaluateEntity evaluateEntity81 = new EvaluateEntity();
        evaluateEntity81.setPhone("180****6767");
        evaluateEntity81.setEvaluate("时间有点久，但是恢复出好多数据，前几年的都出来了，还是感谢！");
        evaluations.add(evaluateEntity81);

        return evaluations;
    }

    public static void setDeviceName(String deviceName) {
        RecoveryCache.deviceName = deviceName;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static boolean isScanning() {
        return scanning;
    }

    public static boolean isRecoveryDone() {
        return recoveryDone;
    }

    public static boolean isActive() {
        return active;
    }

    public static List<String> getRecoveryNotices() {
        if (recoveryNotices != null && recoveryNotices.size()>10){
            return recoveryNotices;
        }
        List<String> rn = new ArrayList<>();
        rn.add("Vivo X7用户 恢复51张照片 2分钟前");
        rn.add("华为mate9用户 恢复15张照片 5分钟前");
        rn.add("红米Note 7用户 恢复微信好友 9分钟前");
        rn.add("OPPO A53用户 恢复微信好友 13分钟前");
        rn.add("红米4X用户 恢复201张照片 8分钟前");
        rn.add("小米4A用户 恢复168张照片 11分钟前");
        rn.add("Vivo X6SPlus用户 恢复471张照片 29分钟前");
        rn.add("OPPO A5用户 恢复微信图片 1分钟前");
        rn.add("红米Note 4用户 恢复微信消息 6分钟前");
        rn.add("小米8用户 恢复微信图片 4分钟前");
        rn.add("华为P20用户 恢复微信好友 3分钟前");
        rn.add("小米9 SE用户 恢复微信好友 7分钟前");
        rn.add("OPPO Find X用户 清除微信消息 3分钟前");
        rn.add("红米6用户 恢复图片 9分钟前");
        rn.add("华为畅享9e用户 恢复视频 11分钟前");
        rn.add("小米MIX3用户 恢复视频 1分钟前");
        rn.add("华为Mate 9用户 恢复图片 2分钟前");
        rn.add("OPPO Reno用户 清除微信消息 3分钟前");
        rn.add("小米6X用户 清除微信消息 2分钟前");
        rn.add("小米NOTE LTE用户 恢复微信好友 2分钟前");
        rn.add("魅族PRO6Plus用户 清除QQ消息 5分钟前");
        rn.add("华为nova 3e用户 恢复微信图片 3分钟前");
        rn.add("OPPO K1用户 恢复微信图片 4分钟前");
        rn.add("华为nova 2s用户 恢复微信消息 7分钟前");
        rn.add("小米9用户 恢复微信图片 7分钟前");
        rn.add("红米Note 5用户 恢复微信图片 13分钟前");
        rn.add("小米MI 8 Lite用户 恢复微信好友 9分钟前");
        rn.add("华为nova 2s用户 恢复微信消息 6分钟前");
        rn.add("魅族m1 metal用户 恢复微信消息 6分钟前");
        rn.add("OPPO R9s Plus用户 恢复微信消息 7分钟前");
        rn.add("OPPO R11用户 恢复微信好友 2分钟前");
        rn.add("Redmi Note 7用户 恢复微信消息 4分钟前");
        rn.add("红米6A用户 恢复微信图片 9分钟前");
        rn.add("红米6 Pro用户 恢复微信消息 5分钟前");
        rn.add("魅族X8用户 清除微信消息 5分钟前");
        rn.add("Redmi 7用户 恢复微信图片 7分钟前");
        rn.add("小米Max3用户 清除微信消息 4分钟前");
        rn.add("Redmi Note 7 Pro用户 清除微信消息 3分钟前");
        rn.add("魅族V8用户 恢复微信图片 6分钟前");
        rn.add("华为畅享9e用户 恢复微信好友 11分钟前");
        rn.add("华为畅享6S用户 恢复微信消息 1分钟前");
        rn.add("魅族16th用户 清除微信消息 15分钟前");
        rn.add("小米MIX2S用户 恢复微信图片 13分钟前");
        rn.add("华为Mate X用户 恢复微信消息 7分钟前");
        rn.add("魅族MX4 Pro用户 清除微信消息 9分钟前");
        rn.add("OPPO A73用户 恢复微信图片 8分钟前");
        rn.add("魅族M15用户 恢复微信好友 3分钟前");
        rn.add("小米MIX3用户 恢复微信图片 1分钟前");
        rn.add("华为Mate 9用户 恢复微信消息 2分钟前");
        rn.add("魅族15 Plus用户 恢复微信消息 6分钟前");
        rn.add("OPPO R11s用户 恢复微信好友 9分钟前");
        rn.add("OPPO A59s用户 清除微信消息 11分钟前");
        rn.add("魅族 16s用户 恢复图片 5分钟前");
        rn.add("魅族16 X用户 恢复文件 7分钟前");
        rn.add("华为Mate 20 X用户 恢复视频 4分钟前");
        rn.add("魅族 16s用户 恢复微信消息 6分钟前");
        rn.add("魅族16 X用户 恢复微信消息 9分钟前");
        rn.add("华为Mate 20 X用户 清除微信消息 5分钟前");
        rn.add("红米6用户 恢复微信消息 7分钟前");
        rn.add("华为nova 4e用户 恢复微信消息 8分钟前");
        rn.add("OPPO R15x用户 恢复微信消息 3分钟前");
        rn.add("华为 畅享9S用户 清除微信消息 12分钟前");
        rn.add("OPPO A5用户 恢复图片 1分钟前");
        rn.add("红米Note 4用户 恢复图片 6分钟前");
        rn.add("红米Note 7用户 恢复视频 8分钟前");
        rn.add("OPPO A53用户 恢复图片 11分钟前");
        rn.add("红米Note 5用户 恢复图片 11分钟前");
        rn.add("小米MI 8 Lite用户 恢复文件 9分钟前");
        rn.add("华为nova 3用户 恢复视频 6分钟前");
        rn.add("魅族m1 metal用户 恢复视频 6分钟前");
        rn.add("OPPO R9s Plus用户 恢复视频 7分钟前");
        rn.add("小米8用户 恢复视频 7分钟前");
        rn.add("华为P20用户 恢复图片 3分钟前");
        rn.add("小米9 SE用户 恢复图片 5分钟前");
        rn.add("OPPO Find X用户 恢复图片 4分钟前");
        rn.add("OPPO Reno用户 恢复文件 4分钟前");
        rn.add("小米9用户 恢复图片 7分钟前");
        rn.add("小米6X用户 恢复文件 3分钟前");
        rn.add("小米NOTE LTE用户 恢复图片 3分钟前");
        rn.add("魅族PRO6Plus用户 恢复文件 5分钟前");
        rn.add("华为nova 3e用户 恢复图片 2分钟前");
        rn.add("OPPO K1用户 恢复图片 3分钟前");
        rn.add("华为畅享6S用户 恢复文件 1分钟前");
        rn.add("魅族16th用户 恢复文件 17分钟前");
        rn.add("小米MIX2S用户 恢复文件 13分钟前");
        rn.add("华为Mate X用户 恢复文件 6分钟前");
        rn.add("魅族MX4 Pro用户 恢复图片 9分钟前");
        rn.add("华为nova 2s用户 恢复文件 7分钟前");
        rn.add("OPPO R11用户 恢复视频 2分钟前");
        rn.add("Redmi Note 7用户 恢复图片 5分钟前");
        rn.add("红米6A用户 恢复图片 9分钟前");
        rn.add("红米6 Pro用户 恢复视频 5分钟前");
        rn.add("魅族X8用户 恢复图片 5分钟前");
        rn.add("OPPO A73用户 恢复图片 7分钟前");
        rn.add("魅族M15用户 恢复文件 3分钟前");
        rn.add("Redmi 7用户 恢复文件 7分钟前");
        rn.add("小米Max3用户 恢复文件 5分钟前");
        rn.add("Redmi Note 7 Pro用户 恢复图片 5分钟前");
        rn.add("魅族V8用户 恢复图片 7分钟前");
        rn.add("OPPO R15x用户 恢复视频 3分钟前");
        rn.add("华为 畅享9S用户 恢复文件 11分钟前");
        rn.add("OPPO R11s用户 恢复文件 8分钟前");
        rn.add("OPPO A59s用户 恢复图片 13分钟前");
        rn.add("魅族15 Plus用户 恢复图片 5分钟前");
        rn.add("华为nova 4e用户 恢复视频 7分钟前");

        recoveryNotices.addAll(rn);
        return recoveryNotices;
    }

    public static void setLoading(boolean processing) {
        loading = processing;
    }

    public static void setScanning(boolean processing) {
        scanning = processing;
    }

    public static void setRecoveryDone(boolean done) {
        recoveryDone = done;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static String getSessionId() {
        return sessionId;
    }

    // set order no
    public static void setOrderNo(String orderNo) {
        RecoveryCache.orderNo = orderNo;
    }

    // get selected engineer
    public static EngineersEntity getSelectedEngineer() {
        return selectedEngineer;
    }

    // get order no
    public static String getOrderNo() {
        return orderNo;
    }

    public static Map<String, String> getSettings() {
        return settings;
    }

    public static void setSelectedEngineer(EngineersEntity engineer) {
        selectedEngineer = engineer;
    }

    public static void clearOrderNo() {
        orderNo = "";
    }

    public static void resetSettings() {
        settings = new HashMap<>();
    }

    public static void setLastSource(String lastSource) {
        RecoveryCache.lastSource = lastSource;
    }

    public static void resetSelectedEngineer() {
        RecoveryCache.selectedEngineer = new EngineersEntity();
    }

    /**
     * 合并到现有设置，同名键会被覆盖
     */
    public static void addSettings(Map<String,String> add){
        RecoveryCache.settings.putAll(add);
    }

    /**
     * The large-text (old-care) layouts are on: the same flag as isOldCareVersion20Enabled.
     */
    public static boolean isLegacyLayoutEnabled() {
        return isOldCareVersion20Enabled();
    }

    /**
     * 读取本地存储的 "isopenoldcareversion20" 值，为 "true" 时返回 true
     */
    public static boolean isOldCareVersion20Enabled(){
        String result = SpHelper.getString("isopenoldcareversion20");
        if (("" + result).equals("true")){
            return true;
        }
        return false;
    }

}
