// Stand-in for the OTC part of the app's webservice (the on-train cleaning crew): check-in and
// check-out at a station's QR code, colleagues' presence, albah tickets and handover, placement
// in the train's cars, journey activity notes and trouble reports, with their photos.
package webservice;

import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class OtcActions {

    /** The check-in point must be this near (metres), as the app checks too. */
    static final int BATAS_JARAK = 50;

    public static void register(Map<String, Action> actions) {
        actions.put("bacaqrcode_ppk", OtcActions::bacaQrcodePpk);
        actions.put("simpanpresensi_dinas", OtcActions::simpanPresensiDinas);
        actions.put("simpanpresensi_dinasrekan", OtcActions::simpanPresensiDinasRekan);
        actions.put("listrekan_dinas", f -> {
            List<Map<String, Object>> tim = timDinas(f.get("nip"), true);
            return tim != null ? tim : Json.obj("status", 0, "pesan", "Anda tidak mempunyai jadwal dinas.");
        });
        actions.put("listotc_dinas", f -> {
            List<Map<String, Object>> tim = timDinas(f.get("nip"), false);
            return tim != null ? Json.obj("status", "1", "data", tim) : Json.obj("status", "0", "pesan", "Anda tidak mempunyai jadwal dinas.");
        });
        actions.put("loadmy_ppd", OtcActions::loadMyPpd);
        actions.put("listtiket_otc", OtcActions::listTiket);
        actions.put("daftaralbah", OtcActions::daftarAlbah);
        actions.put("simpanalbah", OtcActions::simpanAlbah);
        actions.put("tiket_serahterima", OtcActions::tiketSerahTerima);
        actions.put("simpanalbah_serahterima", OtcActions::simpanAlbahSerahTerima);
        actions.put("cekareapenempatan_bynip", OtcActions::cekPenempatan);
        actions.put("simpan_penempatan_otc", OtcActions::simpanPenempatan);
        actions.put("listkategori", f -> daftar(Db.rows("SELECT id_kategori, nama_kategori FROM otc_kategori ORDER BY id_kategori")));
        actions.put("listkegiatan_otc", f -> daftar(angka(f.get("id_kategori")) ? Db.rows(
                "SELECT id_kegiatan, nama_kegiatan, qty FROM otc_kegiatan WHERE id_kategori = ? ORDER BY id_kegiatan",
                Integer.parseInt(f.get("id_kategori"))) : List.of()));
        actions.put("simpancatatan_kegiatan", OtcActions::simpanCatatan);
        actions.put("save_photokegiatan", f -> simpanFoto(f, "otc_catatan", "id_catatan"));
        actions.put("listcatatan_kegiatan", f -> daftar(Db.rows(
                "SELECT c.id_kategori, k.nama_kategori, c.jml_kegiatan, COALESCE(c.foto, '0') AS foto"
                        + " FROM otc_catatan c JOIN otc_kategori k ON k.id_kategori = c.id_kategori"
                        + " WHERE c.nip_pencatat = ? AND c.no_ka = ? AND c.tanggal_ka = ? ORDER BY c.id_catatan",
                f.get("nip"), f.get("no_ka"), f.get("tanggal_ka"))));
        actions.put("listkendala_dikereta", f -> daftar(Db.rows(
                "SELECT n.id_kendala AS iddinaskendala, n.judulkendala, k.nama_kategori AS kategori, n.jeniskendala,"
                        + " n.penjelasan, n.sts, COALESCE(n.foto, '0') AS adaphoto"
                        + " FROM otc_kendala n JOIN otc_kategori k ON k.id_kategori = n.id_kategori"
                        + " WHERE n.no_ka = ? AND n.tanggal_ka = ? ORDER BY n.id_kendala",
                f.get("no_ka"), f.get("tanggal_ka"))));
        actions.put("laporkendala_dikereta", OtcActions::laporKendala);
        actions.put("save_photokendala", f -> simpanFoto(f, "otc_kendala", "id_kendala"));
    }

    /** The user's current train duty (checked in, not yet out), or null when there is none. */
    public static Map<String, Object> dutyOf(String nip) throws SQLException {
        return Db.row("SELECT d.no_ka, k.nama_ka, d.tanggal_ka AS tanggalka, d.asal, d.tujuan"
                + " FROM otc_dinas d JOIN otc_kereta k ON k.no_ka = d.no_ka"
                + " WHERE d.nip = ? AND d.masuk IS NOT NULL AND d.pulang IS NULL", nip);
    }

    static Object bacaQrcodePpk(Map<String, String> f) throws SQLException {
        Map<String, Object> st = Db.row("SELECT * FROM otc_stasiun WHERE kode_qrcode = ?", f.get("kode_lokasi"));
        if (st == null) return Json.obj("status", 0, "hasil", "tidak");
        return Json.obj("status", 1, "hasil", "ada", "slat", st.get("lat"), "slng", st.get("lng"),
                "btslat", st.get("bts_lat"), "btslng", st.get("bts_lng"), "kode_stasiun", st.get("kode_stasiun"));
    }

    static synchronized Object simpanPresensiDinas(Map<String, String> f) throws SQLException {
        String nip = f.get("nip"), tipe = f.get("tipecekindinasan");
        Map<String, Object> st = Db.row("SELECT * FROM otc_stasiun WHERE kode_qrcode = ? AND kode_stasiun = ?",
                f.get("kode_qrcode"), f.get("kode_stasiun"));
        Map<String, Object> tolak = tolakLokasi(st, f);
        if (tolak == null) tolak = tolakPresensi(nip, tipe, st, "Anda");
        if (tolak != null) return tolak;
        int id = catatPresensi(nip, tipe, st, f, nip);
        Map<String, Object> d = Db.row("SELECT d.*, k.nama_ka, k.customer, p.nama, p.kd_jab FROM otc_dinas d"
                + " JOIN otc_kereta k ON k.no_ka = d.no_ka JOIN pegawai p ON p.nip = d.nip WHERE d.id = ?", id);
        if (tipe.equals("2")) {
            return Json.obj("status", 1, "pesan", "Check-out dinas KA " + d.get("no_ka") + " di stasiun "
                    + st.get("nama_stasiun") + " tercatat pukul " + jam(d.get("pulang")) + ". Terima kasih.");
        }
        return Json.obj("status", 1,
                "pesan", "Check-in dinas KA " + d.get("no_ka") + " " + d.get("nama_ka") + " di stasiun "
                        + st.get("nama_stasiun") + " tercatat pukul " + jam(d.get("masuk")) + ".",
                "nama", d.get("nama"), "no_ka", d.get("no_ka"), "nama_ka", d.get("nama_ka"),
                "customer", d.get("customer"), "tanggalka", d.get("tanggal_ka"), "asal", d.get("asal"),
                "tujuan", d.get("tujuan"), "kd_jab", String.valueOf(d.get("kd_jab")),
                "tglmasuk", String.valueOf(d.get("masuk")).substring(0, 10), "jammasuk", jam(d.get("masuk")));
    }

    /** The leader checks the colleagues of his duty in or out; all of them, or none when one is refused. */
    static synchronized Object simpanPresensiDinasRekan(Map<String, String> f) throws SQLException {
        String tipe = f.get("tipecekindinasan");
        Map<String, Object> st = Db.row("SELECT * FROM otc_stasiun WHERE kode_qrcode = ? AND kode_stasiun = ?",
                f.get("kode_qrcode"), f.get("kode_stasiun"));
        Map<String, Object> tolak = tolakLokasi(st, f);
        if (tolak != null) return tolak;
        List<Map<String, Object>> tim = timDinas(f.get("nip"), false);
        List<String> rekan = bagian(f.getOrDefault("col_niprekan", ""), "+");
        if (tim == null || rekan.isEmpty()) return Json.obj("status", 99, "pesan", "Tidak ada rekan dinas yang dipilih.");
        List<String> nama = new ArrayList<>();
        for (String nip : rekan) {
            Map<String, Object> r = tim.stream().filter(t -> t.get("nip").equals(nip)).findFirst().orElse(null);
            if (r == null || nip.equals(f.get("nip"))) return Json.obj("status", 99, "pesan", nip + " bukan rekan dinas anda.");
            if (tipe.equals("1") && !r.get("asal").equals(st.get("kode_stasiun"))) {
                return Json.obj("status", 99, "pesan", "KA rekan anda tidak berangkat dari stasiun " + st.get("nama_stasiun") + ".");
            }
            tolak = tolakPresensi(nip, tipe, st, "Rekan " + r.get("nama"));
            if (tolak != null) return tolak;
            nama.add(String.valueOf(r.get("nama")));
        }
        for (String nip : rekan) catatPresensi(nip, tipe, st, f, f.get("nip"));
        return Json.obj("status", 1, "pesan", (tipe.equals("1") ? "Check-in" : "Check-out") + " rekan di stasiun "
                + st.get("nama_stasiun") + " tersimpan: " + String.join(", ", nama) + ".");
    }

    private static Map<String, Object> tolakLokasi(Map<String, Object> st, Map<String, String> f) throws SQLException {
        if (st == null) return Json.obj("status", 99, "pesan", "QRCode PPK tidak dikenal.");
        if (!koordinat(f.get("lat"), f.get("lng"))) return Json.obj("status", 2, "pesan", "Koordinat anda tidak terbaca.");
        long jarak = Math.round(jarak(Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lng")),
                ((Number) st.get("lat")).doubleValue(), ((Number) st.get("lng")).doubleValue()));
        if (jarak > BATAS_JARAK) {
            return Json.obj("status", 2, "pesan", "Jarak anda dengan QRCode PPK " + st.get("nama_stasiun") + " " + jarak
                    + " meter, lebih dari " + BATAS_JARAK + " meter.");
        }
        return null;
    }

    /** Why this person cannot check in (tipe 1) or out (tipe 2) at the station now, or null. */
    private static Map<String, Object> tolakPresensi(String nip, String tipe, Map<String, Object> st, String siapa) throws SQLException {
        Map<String, Object> kini = Db.row("SELECT * FROM otc_dinas WHERE nip = ? AND masuk IS NOT NULL AND pulang IS NULL", nip);
        if ("2".equals(tipe)) {
            return kini != null ? null : Json.obj("status", 5, "pesan", siapa + " belum check-in dinas.");
        }
        if (!"1".equals(tipe)) return Json.obj("status", 99, "pesan", "Jenis presensi tidak dikenal.");
        if (kini != null) {
            return Json.obj("status", 3, "pesan", siapa + " belum check-out dari dinas KA " + kini.get("no_ka")
                    + " tanggal " + kini.get("tanggal_ka") + ".");
        }
        if (Db.row("SELECT id FROM otc_dinas WHERE nip = ? AND asal = ? AND masuk IS NULL", nip, st.get("kode_stasiun")) != null) {
            return null;
        }
        Map<String, Object> selesai = Db.row("SELECT no_ka FROM otc_dinas WHERE nip = ? AND asal = ? AND pulang IS NOT NULL",
                nip, st.get("kode_stasiun"));
        if (selesai != null) {
            return Json.obj("status", 4, "pesan", siapa + " sudah lengkap presensi dinas KA " + selesai.get("no_ka") + ".");
        }
        return Json.obj("status", 99, "pesan", siapa + " tidak mempunyai jadwal dinas dari stasiun " + st.get("nama_stasiun") + ".");
    }

    /** Stores a check-in or check-out that tolakPresensi let pass; returns the duty's id. */
    private static int catatPresensi(String nip, String tipe, Map<String, Object> st, Map<String, String> f, String oleh) throws SQLException {
        int jarak = (int) Math.round(jarak(Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lng")),
                ((Number) st.get("lat")).doubleValue(), ((Number) st.get("lng")).doubleValue()));
        String waktu = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (tipe.equals("2")) {
            int id = ((Number) Db.row("SELECT id FROM otc_dinas WHERE nip = ? AND masuk IS NOT NULL AND pulang IS NULL", nip).get("id")).intValue();
            Db.exec("UPDATE otc_dinas SET pulang = ?, pulang_oleh = ?, stasiun_pulang = ?, jarak_pulang = ? WHERE id = ?",
                    waktu, oleh, st.get("kode_stasiun"), jarak, id);
            return id;
        }
        int id = ((Number) Db.row("SELECT id FROM otc_dinas WHERE nip = ? AND asal = ? AND masuk IS NULL ORDER BY tanggal_ka, id",
                nip, st.get("kode_stasiun")).get("id")).intValue();
        Db.exec("UPDATE otc_dinas SET masuk = ?, masuk_oleh = ?, stasiun_masuk = ?, jarak_masuk = ? WHERE id = ?",
                waktu, oleh, st.get("kode_stasiun"), jarak, id);
        return id;
    }

    /**
     * The crew of the person's current duty, or else of the next one, with their presence; null
     * when the person has none. For the presence list the person's own row hides its checkbox.
     */
    private static List<Map<String, Object>> timDinas(String nip, boolean presensi) throws SQLException {
        Map<String, Object> d = Db.row("SELECT no_ka, tanggal_ka FROM otc_dinas WHERE nip = ? AND pulang IS NULL"
                + " ORDER BY masuk IS NULL, tanggal_ka, id", nip);
        if (d == null) return null;
        List<Map<String, Object>> tim = Db.rows("SELECT d.nip, p.nama,"
                + " CASE WHEN d.masuk IS NULL THEN '0' ELSE '1' END AS sts_hadir,"
                + " CASE WHEN d.pulang IS NULL THEN '0' ELSE '1' END AS sts_pulang, p.kd_jab, d.asal, d.tujuan"
                + " FROM otc_dinas d JOIN pegawai p ON p.nip = d.nip WHERE d.no_ka = ? AND d.tanggal_ka = ? ORDER BY d.nip",
                d.get("no_ka"), d.get("tanggal_ka"));
        for (Map<String, Object> r : tim) {
            r.put("kd_jab", String.valueOf(r.get("kd_jab")));
            r.put("jab", presensi && r.get("nip").equals(nip) ? "sembunyikan" : r.get("kd_jab").equals("8") ? "LEADER OTC" : "PETUGAS OTC");
        }
        return tim;
    }

    static Object loadMyPpd(Map<String, String> f) throws SQLException {
        Map<String, Object> d = dutyOf(f.get("nip"));
        if (d == null) return Json.obj("status", "0", "pesan", "Anda belum check-in dinas, data SPPD anda tidak ada.");
        Map<String, Object> p = Db.row("SELECT kd_jab FROM pegawai WHERE nip = ?", f.get("nip"));
        return Json.obj("status", "1", "data", Json.obj("no_ka", d.get("no_ka"), "nama_ka", d.get("nama_ka"),
                "tanggal", d.get("tanggalka"), "kd_jab", String.valueOf(p.get("kd_jab")), "asal", d.get("asal"), "tujuan", d.get("tujuan")));
    }

    static Object listTiket(Map<String, String> f) throws SQLException {
        return daftar(Db.rows("SELECT id_order, stasiun, jenis, penyelia, penerima FROM otc_tiket"
                + " WHERE no_ka = ? AND tanggal_ka = ? AND dikirim = 1 ORDER BY id_order", f.get("no_ka"), f.get("tanggal_ka")));
    }

    static Object daftarAlbah(Map<String, String> f) throws SQLException {
        if (Db.row("SELECT id_order FROM otc_tiket WHERE id_order = ? AND no_ka = ? AND tanggal_ka = ? AND dikirim = 1",
                f.get("id_order"), f.get("no_ka"), f.get("tanggal_ka")) == null) return Json.obj("status", "0");
        return daftar(albahTiket(f.get("id_order")));
    }

    private static List<Map<String, Object>> albahTiket(String idOrder) throws SQLException {
        return Db.rows("SELECT t.id_albah, a.nama_albah, a.satuan, t.qty_penyelia, t.qty_penerima FROM otc_tiket_albah t"
                + " JOIN otc_albah a ON a.id_albah = t.id_albah WHERE t.id_order = ? ORDER BY t.id_albah", idOrder);
    }

    /** Another leader receives a ticket: the quantities he counted are stored as received. */
    static synchronized Object simpanAlbah(Map<String, String> f) throws SQLException {
        Map<String, Object> t = Db.row("SELECT * FROM otc_tiket WHERE id_order = ? AND no_ka = ? AND tanggal_ka = ? AND dikirim = 1",
                f.get("id_order"), f.get("no_ka"), f.get("tanggal_ka"));
        if (t == null) return Json.obj("status", 0, "pesan", "Tiket " + f.get("id_order") + " tidak ada di KA ini.", "query", "");
        if (t.get("penyelia").equals(f.get("nip"))) {
            return Json.obj("status", 0, "pesan", "Tiket " + f.get("id_order") + " dibuat oleh anda, harus divalidasi leader OTC lain.", "query", "");
        }
        String sql = "UPDATE otc_tiket_albah SET qty_penerima = ? WHERE id_order = ? AND id_albah = ?";
        Object hasil = simpanJumlah(f, sql);
        if (hasil != null) return hasil;
        Db.exec("UPDATE otc_tiket SET penerima = ? WHERE id_order = ?", f.get("nip"), f.get("id_order"));
        return Json.obj("status", 1, "pesan", "Albah tiket " + f.get("id_order") + " sudah diterima, terima kasih.", "query", sql);
    }

    /** Stores each "+id" with its "+quantity" by the given update (quantity, ticket, id); returns a refusal or null. */
    private static Object simpanJumlah(Map<String, String> f, String sql) throws SQLException {
        List<String> id = bagian(f.getOrDefault("col_idalbah", ""), "+");
        List<String> jml = bagian(f.getOrDefault("col_jmlalbah", ""), "+");
        List<Map<String, Object>> ada = albahTiket(f.get("id_order"));
        if (id.isEmpty() || id.size() != jml.size()) return Json.obj("status", 0, "pesan", "Data albah tidak lengkap.", "query", "");
        for (int i = 0; i < id.size(); i++) {
            String a = id.get(i);
            Map<String, Object> item = ada.stream().filter(r -> r.get("id_albah").equals(a)).findFirst().orElse(null);
            if (item == null) return Json.obj("status", 0, "pesan", "Albah " + a + " tidak ada di tiket ini.", "query", "");
            if (!jml.get(i).trim().matches("\\d{1,6}")) {
                return Json.obj("status", 0, "pesan", "Jumlah " + item.get("nama_albah") + " harus angka.", "query", "");
            }
        }
        for (int i = 0; i < id.size(); i++) Db.exec(sql, Integer.parseInt(jml.get(i).trim()), f.get("id_order"), id.get(i));
        return null;
    }

    /**
     * Opens the leader's handover ticket for the train, made at his first request from the albah
     * that the train's tickets carry (as received, or as sent while not yet received).
     */
    static synchronized Object tiketSerahTerima(Map<String, String> f) throws SQLException {
        String nip = f.get("nippenerima");
        Map<String, Object> d = Db.row("SELECT * FROM otc_dinas WHERE nip = ? AND no_ka = ? AND tanggal_ka = ? AND masuk IS NOT NULL AND pulang IS NULL",
                nip, f.get("no_ka"), f.get("tanggal_ka"));
        if (d == null) return Json.obj("status", "0", "pesan", "Anda tidak sedang dinas di KA " + f.get("no_ka") + ".");
        String tiket = "ST-" + d.get("no_ka") + "-" + String.valueOf(d.get("tanggal_ka")).replace("-", "") + "-" + nip;
        if (Db.row("SELECT id_order FROM otc_tiket WHERE id_order = ?", tiket) == null) {
            List<Map<String, Object>> albah = Db.rows("SELECT ta.id_albah,"
                    + " SUM(CASE WHEN t.penerima <> '' THEN ta.qty_penerima ELSE ta.qty_penyelia END) AS qty"
                    + " FROM otc_tiket t JOIN otc_tiket_albah ta ON ta.id_order = t.id_order"
                    + " WHERE t.no_ka = ? AND t.tanggal_ka = ? AND t.jenis <> 'SERAH TERIMA' AND t.dikirim = 1"
                    + " GROUP BY ta.id_albah", d.get("no_ka"), d.get("tanggal_ka"));
            if (albah.isEmpty()) return Json.obj("status", "0", "pesan", "Data albah KA " + d.get("no_ka") + " masih kosong.");
            Db.exec("INSERT INTO otc_tiket (id_order, no_ka, tanggal_ka, stasiun, jenis, penyelia, dikirim) VALUES (?, ?, ?, ?, 'SERAH TERIMA', ?, 0)",
                    tiket, d.get("no_ka"), d.get("tanggal_ka"), d.get("tujuan"), nip);
            for (Map<String, Object> a : albah) {
                Db.exec("INSERT INTO otc_tiket_albah (id_order, id_albah, qty_penyelia) VALUES (?, ?, ?)", tiket, a.get("id_albah"), a.get("qty"));
            }
        }
        return Json.obj("status", "1", "pesan", "Tiket serah terima " + tiket, "tiket", tiket, "data", albahTiket(tiket));
    }

    /** The leader's counted quantities go on his handover ticket, which is then sent for another leader to receive. */
    static synchronized Object simpanAlbahSerahTerima(Map<String, String> f) throws SQLException {
        if (Db.row("SELECT id_order FROM otc_tiket WHERE id_order = ? AND no_ka = ? AND tanggal_ka = ? AND penyelia = ? AND jenis = 'SERAH TERIMA'",
                f.get("id_order"), f.get("no_ka"), f.get("tanggal_ka"), f.get("nip")) == null) {
            return Json.obj("status", 0, "pesan", "Tiket serah terima " + f.get("id_order") + " bukan milik anda.", "query", "");
        }
        String sql = "UPDATE otc_tiket_albah SET qty_penyelia = ? WHERE id_order = ? AND id_albah = ?";
        Object hasil = simpanJumlah(f, sql);
        if (hasil != null) return hasil;
        Db.exec("UPDATE otc_tiket SET dikirim = 1 WHERE id_order = ?", f.get("id_order"));
        return Json.obj("status", 1, "pesan", "Serah terima albah tiket " + f.get("id_order")
                + " tersimpan, menunggu validasi leader OTC lain.", "query", sql);
    }

    static Object cekPenempatan(Map<String, String> f) throws SQLException {
        Map<String, Object> p = Db.row("SELECT r1, r2, r3, r4, r5 FROM otc_penempatan WHERE nip_otc = ? AND no_ka = ? AND tanggal_ka = ?",
                f.get("nip_otc"), f.get("no_ka"), f.get("tanggal_ka"));
        if (p == null) return Json.obj("status", "0");
        Map<String, Object> r = Json.obj("status", "1");
        r.putAll(p);
        return r;
    }

    static synchronized Object simpanPenempatan(Map<String, String> f) throws SQLException {
        List<String> r = bagian(f.getOrDefault("no_rangkaian", ""), "|");
        if (r.isEmpty() || r.size() > 5 || !String.valueOf(r.size()).equals(f.get("jml_rangkaian"))) {
            return Json.obj("status", "0", "pesan", "Nomor rangkaian tidak lengkap.");
        }
        if (Db.row("SELECT id FROM otc_dinas WHERE nip = ? AND no_ka = ? AND tanggal_ka = ?",
                f.get("nip_otc"), f.get("no_ka"), f.get("tanggal_ka")) == null) {
            return Json.obj("status", "0", "pesan", "Karyawan " + f.get("nip_otc") + " tidak dinas di KA " + f.get("no_ka") + ".");
        }
        String pesan = "Penempatan " + f.get("nip_otc") + " di rangkaian " + String.join(", ", r) + " tersimpan.";
        while (r.size() < 5) r.add("");
        Db.exec("DELETE FROM otc_penempatan WHERE nip_otc = ? AND no_ka = ? AND tanggal_ka = ?", f.get("nip_otc"), f.get("no_ka"), f.get("tanggal_ka"));
        Db.exec("INSERT INTO otc_penempatan VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", f.get("nip_otc"), f.get("no_ka"), f.get("tanggal_ka"),
                r.get(0), r.get(1), r.get(2), r.get(3), r.get(4), f.get("nip_input"));
        return Json.obj("status", "1", "pesan", pesan);
    }

    static synchronized Object simpanCatatan(Map<String, String> f) throws SQLException {
        List<String> id = bagian(f.getOrDefault("id_kegiatan", ""), "|");
        if (!angka(f.get("id_kategori")) || id.isEmpty() || !String.valueOf(id.size()).equals(f.get("jml_kegiatan"))) {
            return Json.obj("status", 0, "pesan", "Ceklist kegiatan tidak lengkap.");
        }
        for (String k : id) {
            if (!angka(k) || Db.row("SELECT id_kegiatan FROM otc_kegiatan WHERE id_kegiatan = ? AND id_kategori = ?",
                    Integer.parseInt(k), Integer.parseInt(f.get("id_kategori"))) == null) {
                return Json.obj("status", 0, "pesan", "Kegiatan " + k + " tidak ada di kategori ini.");
            }
        }
        if (!bertugas(f.get("nip_pencatat"), f)) return Json.obj("status", 0, "pesan", "Anda tidak dinas di KA " + f.get("no_ka") + ".");
        int baru = ((Number) Db.row("SELECT COALESCE(MAX(id_catatan), 0) + 1 AS id FROM otc_catatan").get("id")).intValue();
        Db.exec("INSERT INTO otc_catatan VALUES (?, ?, ?, ?, ?, ?, ?, ?, NULL)", baru, f.get("no_ka"), f.get("tanggal_ka"),
                f.get("nip_pencatat"), Integer.parseInt(f.get("id_kategori")), f.get("id_kegiatan"), id.size(),
                f.getOrDefault("penjelasan", ""));
        return Json.obj("status", 1, "pesan", "Catatan kegiatan tersimpan.", "id_catatan", baru);
    }

    static synchronized Object laporKendala(Map<String, String> f) throws SQLException {
        String judul = f.getOrDefault("judulkendala", "").trim(), jelas = f.getOrDefault("penjelasan", "").trim();
        if (judul.isEmpty() || jelas.isEmpty()) return Json.obj("status", 0, "pesan", "Judul dan penjelasan kendala harus diisi.");
        if (!f.getOrDefault("jeniskendala", "").matches("[123]")) {
            return Json.obj("status", 0, "pesan", "Jenis kendala tidak dikenal.");
        }
        if (!angka(f.get("kategori")) || Db.row("SELECT id_kategori FROM otc_kategori WHERE id_kategori = ?",
                Integer.parseInt(f.get("kategori"))) == null) return Json.obj("status", 0, "pesan", "Kategori kendala tidak dikenal.");
        if (!bertugas(f.get("nip_pengirim"), f)) return Json.obj("status", 0, "pesan", "Anda tidak dinas di KA " + f.get("no_ka") + ".");
        int baru = ((Number) Db.row("SELECT COALESCE(MAX(id_kendala), 0) + 1 AS id FROM otc_kendala").get("id")).intValue();
        Db.exec("INSERT INTO otc_kendala VALUES (?, ?, ?, ?, ?, ?, ?, ?, '1', NULL)", baru, f.get("no_ka"), f.get("tanggal_ka"),
                f.get("nip_pengirim"), f.get("jeniskendala"), Integer.parseInt(f.get("kategori")), judul, jelas);
        return Json.obj("status", 1, "pesan", "Laporan kendala tersimpan.", "id_kendala", baru);
    }

    /** Stores the photo of a note or report (the row with that id) and marks the row with it. */
    static synchronized Object simpanFoto(Map<String, String> f, String tabel, String kolom) throws SQLException {
        String id = f.get(kolom), gambar = f.get("image");
        if (!angka(id) || gambar == null || gambar.isEmpty()
                || Db.row("SELECT " + kolom + " FROM " + tabel + " WHERE " + kolom + " = ?", Integer.parseInt(id)) == null) {
            return Json.obj("status", 0, "pesan", "Data foto tidak lengkap.");
        }
        String nama = f.getOrDefault("nama_modul", "otc").replaceAll("[^A-Za-z0-9_]", "") + "_" + id + ".jpg";
        Photos.save(nama, gambar);
        Db.exec("UPDATE " + tabel + " SET foto = ? WHERE " + kolom + " = ?", nama, Integer.parseInt(id));
        return Json.obj("status", 1, "pesan", "Foto sudah diunggah, terima kasih.");
    }

    /** Whether the person has a duty on the train and date sent. */
    private static boolean bertugas(String nip, Map<String, String> f) throws SQLException {
        return Db.row("SELECT id FROM otc_dinas WHERE nip = ? AND no_ka = ? AND tanggal_ka = ?", nip, f.get("no_ka"), f.get("tanggal_ka")) != null;
    }

    /** {"status":"1","data":rows}, or {"status":"0"} when there are none. */
    private static Object daftar(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? Json.obj("status", "0") : Json.obj("status", "1", "data", rows);
    }

    /** The parts of "+a+b" (or "|a|b") after the leading separator; empty parts are kept. */
    private static List<String> bagian(String kumpulan, String pemisah) {
        List<String> p = new ArrayList<>(Arrays.asList(kumpulan.split(Pattern.quote(pemisah), -1)));
        if (!p.isEmpty() && p.get(0).isEmpty()) p.remove(0);
        return p;
    }

    private static boolean angka(String teks) {
        return teks != null && teks.matches("\\d{1,9}");
    }

    private static boolean koordinat(String... teks) {
        try {
            for (String t : teks) Double.parseDouble(t);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String jam(Object waktu) {
        return String.valueOf(waktu).substring(11, 16);
    }

    /** Great-circle distance in metres. */
    static double jarak(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
