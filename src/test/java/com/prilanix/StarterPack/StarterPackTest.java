/*
 * Runs the StarterPack plug-in end to end through StandInServer.serve and checks what it prints
 * and which files it leaves in the temporary plugins folder. Each run call enables the plug-in,
 * feeds it the given command lines and then disables it. The folder outlives the call within one
 * test, so a later run sees the claim records, language choices and files that an earlier run
 * left. write seeds files under StarterPack before a run so the plug-in starts from them.
 */
package com.prilanix.StarterPack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each run enables the plug-in on the same data folder, runs the lines as the stand-in server
// reads them, and disables it, as a server restart would.
class StarterPackTest {
    private static final String REFUSED = "§c此命令只能由玩家执行！";

    /**
     * JUnit injects a new empty directory for each test method, so no claim or setting carries
     * over from one test into another.
     */
    @TempDir
    File plugins;

    /**
     * Joining with newlines gives the server one command per line. Output is written and decoded
     * as UTF-8, so the Chinese, Japanese and § characters compare exactly.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer.serve(new BufferedReader(new StringReader(String.join("\n", lines))),
                new PrintStream(out, true, StandardCharsets.UTF_8), plugins);
        return out.toString(StandardCharsets.UTF_8);
    }

    private File data(String path) {
        return new File(plugins, "StarterPack/" + path);
    }

    private void write(String path, String text) throws Exception {
        data(path).getParentFile().mkdirs();
        Files.writeString(data(path).toPath(), text);
    }

    @Test
    void enableWritesFilesAndLoadsGiftsThenDisables() throws Exception {
        String out = run();
        assertTrue(data("config.yml").isFile());
        for (String lang : new String[] {"zh_CN", "zh_TW", "en_US", "ja_JP"}) {
            assertTrue(data("lang/" + lang + ".yml").isFile(), lang);
        }
        assertTrue(out.contains("已加载 3 个礼包物品"), out);
        assertTrue(out.endsWith("StarterPack 已禁用！\n"), out);
    }

    @Test
    void giftIsClaimedOnceAcrossRestarts() throws Exception {
        String out = run("ann /gift", "ann /gift");
        assertTrue(out.contains("ann got IRON_SWORD x1\nann got IRON_PICKAXE x1\nann got BREAD x16\n"), out);
        assertTrue(out.contains("[ann] §6[新手礼包] §r§a你已领取新手礼包！"), out);
        assertTrue(out.contains("[ann] §6[新手礼包] §r§c你已经领取过新手礼包了！"), out);
        // A new run with an en_us client gets nothing, because the claim survived the restart, and
        // the refusal comes in English.
        out = run("ann@en_us /gift");
        assertFalse(out.contains("got"), out);
        assertTrue(out.contains("[ann] §6[StarterPack] §r§cYou have already claimed your starter pack!"), out);
    }

    @Test
    void gplsSetsAndShowsLanguage() throws Exception {
        String out = run("bea@zh_tw /gpls en_US");
        // The switch confirmation is expected to be followed at once by the claim text in the new
        // language. The /gift in the next run still succeeds, so that text is sent without giving
        // anything.
        assertTrue(out.contains("[bea] §a语言已切换为: en_US\n[bea] §6[StarterPack] §r§aYou have claimed"), out);
        out = run("bea@zh_tw /gpls", "bea /gift");
        assertTrue(out.contains("[bea] §e当前语言: en_US\n[bea] §e客户端语言: zh_tw\n"), out);
        assertTrue(out.contains("[bea] §6[StarterPack] §r§aYou have claimed your starter pack!"), out);
    }

    @Test
    void gplsAutoDetectsFromClientLocale() throws Exception {
        String out = run("cid@ja_jp /gpls en_US", "cid /gpls auto", "cid /gpls");
        assertTrue(out.contains("[cid] §a已切换为自动检测语言: ja_JP\n[cid] §6[スターターパック] §r§aスターターパックを受け取りました！"), out);
        assertTrue(out.contains("[cid] §e当前语言: ja_JP"), out);
    }

    @Test
    void gplsTabCompletion() throws Exception {
        String out = run("dee tab /gpls Z", "dee tab /gpls", "dee tab /gpls x");
        // Z matches zh_CN and zh_TW regardless of case. With no argument the server passes one
        // empty string, which lists every language plus auto, and x matches nothing.
        assertTrue(out.contains("[tab] [zh_CN, zh_TW]\n[tab] [zh_CN, zh_TW, en_US, ja_JP, auto]\n[tab] []\n"), out);
    }

    @Test
    void giftEntriesAreParsed() throws Exception {
        // The five entries are a lower-case name, a zero count, an unknown name, a bad count and a
        // bare number, and only the first two count as loaded.
        write("config.yml", "gifts:\n- iron_sword:2\n- SHIELD:0\n- NOPE\n- IRON_AXE:x\n- 7\n");
        String out = run("eve /gift");
        assertTrue(out.contains("已加载 2 个礼包物品\n"), out);
        assertTrue(out.contains("未知物品: NOPE") && out.contains("解析物品失败: IRON_AXE:x"), out);
        assertTrue(out.contains("eve got IRON_SWORD x2\neve got SHIELD x1\n[StarterPack]"), out);
    }

    @Test
    void emptyGiftListGivesDefaultIronSet() throws Exception {
        write("config.yml", "gifts: []\n");
        String out = run("fay /gift");
        assertTrue(out.contains("使用默认物品"), out);
        // Nine occurrences of " got " split the text into ten pieces, so the default set is
        // expected to give nine items.
        assertEquals(9, out.split(" got ").length - 1, out);
        assertTrue(out.contains("fay got IRON_HELMET x1") && out.contains("fay got SHIELD x1"), out);
    }

    @Test
    void giftsBeyondAFullInventoryAreDropped() throws Exception {
        // The 36 single BREAD entries fill the 36 slots that StandInServer's inventory holds, so
        // the 37th entry, SHIELD, has to be dropped at the player's location.
        write("config.yml", "gifts:\n" + "- BREAD\n".repeat(36) + "- SHIELD\n");
        String out = run("gus /gift");
        assertEquals(36, out.split("gus got BREAD x1").length - 1);
        assertTrue(out.contains("dropped SHIELD x1 at Location[x=0.0, y=64.0, z=0.0]"), out);
    }

    @Test
    void clientLocaleDetection() throws Exception {
        // The expected mapping is zh_hk to zh_TW, the hyphenated en-GB to en_US, and ja_xx to
        // ja_JP by its language part. An unknown xx_yy falls back to zh_CN, as does a player who
        // sent no locale.
        String out = run("a@zh_hk /gpls", "b@en-GB /gpls", "c@ja_xx /gpls", "d@xx_yy /gpls", "e /gpls");
        assertTrue(out.contains("[a] §e当前语言: zh_TW"), out);
        assertTrue(out.contains("[b] §e当前语言: en_US"), out);
        assertTrue(out.contains("[c] §e当前语言: ja_JP"), out);
        assertTrue(out.contains("[d] §e当前语言: zh_CN"), out);
        assertTrue(out.contains("[e] §e当前语言: zh_CN\n[e] §e客户端语言: 未知"), out);
    }

    @Test
    void unsupportedLanguageIsRefusedWithTheList() throws Exception {
        String out = run("hal /gpls fr_FR");
        assertTrue(out.contains("[hal] §c不支持的语言: fr_FR"), out);
        String list = out.substring(out.indexOf("§e支持的语言: ")).split("\n")[0];
        for (String lang : new String[] {"zh_CN", "zh_TW", "en_US", "ja_JP"}) {
            assertTrue(list.contains(lang), list);
        }
    }

    @Test
    void addedLanguageFileMissingKeyAndRemovedFile() throws Exception {
        write("lang/fr_FR.yml", "messages:\n  claim_success: Pack reçu\n");
        // /gpls accepts fr_FR because its file exists. The first /gift uses its claim_success, and
        // the second finds no already_claimed key.
        String out = run("ivy /gpls fr_FR", "ivy /gift", "ivy /gift");
        assertTrue(out.contains("[ivy] §6[StarterPack] §rPack reçu"), out);
        assertTrue(out.contains("[ivy] §c[Missing: already_claimed]"), out);
        assertTrue(data("lang/fr_FR.yml").delete());
        out = run("ivy /gpls");
        assertTrue(out.contains("[ivy] §e当前语言: zh_CN"), out);
        write("config.yml", "language: fr_FR\n");
        // Rewriting config.yml also drops ivy's claim, so this /gift claims again. With fr_FR
        // named but its file gone, even the claim text shows as missing.
        out = run("ivy /gift");
        assertTrue(out.contains("[ivy] §c[Missing: claim_success]"), out);
    }

    @Test
    void consoleIsRefusedBothCommands() throws Exception {
        assertTrue(run("console /gift", "console /gpls auto").contains(
                "[console] " + REFUSED + "\n[console] " + REFUSED + "\n"));
    }
}
