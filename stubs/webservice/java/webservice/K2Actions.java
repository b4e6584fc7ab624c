// Stand-in for the K2 part of the app's webservice: albah checklist, K2 locations read from their
// QR codes, findings and their resolutions, daily/periodic activities and their photos.
package webservice;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class K2Actions {

    public static void register(Map<String, Action> actions) {
        actions.put("daftaralbah_k2", K2Actions::daftarAlbah);
        actions.put("simpanalbah_k2", K2Actions::simpanAlbah);
        actions.put("bacalokasi_qrcodek2", K2Actions::bacaLokasi);
        actions.put("simpan_temuank2", K2Actions::simpanTemuan);
        actions.put("list_temuank2", K2Actions::listTemuan);
        actions.put("simpan_penyelesaiank2", K2Actions::simpanPenyelesaian);
        actions.put("save_penyelesaiank2", K2Actions::savePhotoPenyelesaian);
        actions.put("simpan_kegiatank2", K2Actions::simpanKegiatan);
        actions.put("save_photokegiatan_k2", K2Actions::savePhotoKegiatan);
        actions.put("list_kegiatank2", K2Actions::listKegiatan);
    }

    private static boolean pegawai(String nip) throws Exception {
        return Db.row("SELECT nip FROM pegawai WHERE nip = ?", nip) != null;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** Rows with every value as text, as the app reads them with getString. */
    private static List<Object> strings(List<Map<String, Object>> rows) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> row = Json.obj();
            for (Map.Entry<String, Object> e : r.entrySet()) {
                row.put(e.getKey(), str(e.getValue()));
            }
            data.add(row);
        }
        return data;
    }

    private static String blank(String s) {
        return s == null ? "" : s.trim();
    }

    /** The albah items with the quantity this NIP last saved, else the issued quantity. */
    static Object daftarAlbah(Map<String, String> f) throws Exception {
        String nip = f.get("nip_petugas");
        List<Map<String, Object>> rows = Db.rows(
                "SELECT a.id_albah, a.nama_albah, a.satuan, COALESCE(t.qty_penerima, a.qty_awal) AS qty_penerima"
                        + " FROM k2_albah a LEFT JOIN k2_albah_terima t ON t.id_albah = a.id_albah AND t.nip = ?"
                        + " ORDER BY a.id_albah", nip);
        if (!pegawai(nip) || rows.isEmpty()) {
            return Json.obj("status", "0");
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            data.add(Json.obj("id_albah", str(r.get("id_albah")), "nama_albah", str(r.get("nama_albah")),
                    "satuan", str(r.get("satuan")), "qty_penerima", r.get("qty_penerima")));
        }
        return Json.obj("status", "1", "data", data);
    }

    /** col_idalbah "+id1+id2", col_jmlalbah "+q1+q2": pairs by position; rows the app never bound send "null". */
    static Object simpanAlbah(Map<String, String> f) throws Exception {
        String nip = f.get("nip_petugas");
        String sql = "MERGE INTO k2_albah_terima (nip, id_albah, qty_penerima) KEY (nip, id_albah) VALUES (?, ?, ?)";
        if (!pegawai(nip)) {
            return Json.obj("status", 0, "pesan", "NIP " + nip + " tidak dikenal.", "query", sql);
        }
        String[] ids = blank(f.get("col_idalbah")).split("\\+");
        String[] jml = blank(f.get("col_jmlalbah")).split("\\+");
        int disimpan = 0;
        for (int i = 1; i < ids.length && i < jml.length; i++) {
            int qty;
            try {
                qty = Integer.parseInt(jml[i].trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (qty < 0 || Db.row("SELECT id_albah FROM k2_albah WHERE id_albah = ?", ids[i]) == null) {
                continue;
            }
            disimpan += Db.exec(sql, nip, ids[i], qty);
        }
        if (disimpan == 0) {
            return Json.obj("status", 0, "pesan", "Tidak ada jumlah albah yang valid untuk disimpan.", "query", sql);
        }
        return Json.obj("status", 1, "pesan", disimpan + " item albah sudah dikonfirmasi.", "query", sql);
    }

    private static Map<String, Object> lokasi(String kodeQrcode) throws Exception {
        return Db.row("SELECT l.idlokasi_k2, l.nama_k2, l.id_kategori, k.nama_kategori, l.ket, l.slat, l.slng"
                + " FROM k2_lokasi l JOIN k2_kategori k ON k.id_kategori = l.id_kategori WHERE l.kode_qrcode = ?", kodeQrcode);
    }

    static Object bacaLokasi(Map<String, String> f) throws Exception {
        Map<String, Object> l = lokasi(f.get("idqrcode"));
        if (l == null) {
            return Json.obj("status", 0, "hasil", "tidakada");
        }
        return Json.obj("status", 1, "hasil", "ada", "idlokasi_k2", str(l.get("idlokasi_k2")),
                "nama_k2", str(l.get("nama_k2")), "id_kategori", str(l.get("id_kategori")),
                "nama_kategori", str(l.get("nama_kategori")), "ket", str(l.get("ket")),
                "slat", l.get("slat"), "slng", l.get("slng"));
    }

    static Object simpanTemuan(Map<String, String> f) throws Exception {
        String nip = f.get("nip");
        Map<String, Object> l = lokasi(f.get("kode_qrcode"));
        String judul = blank(f.get("judultemuan"));
        if (!pegawai(nip)) {
            return Json.obj("status", 0, "pesan", "NIP " + nip + " tidak dikenal.");
        }
        if (l == null) {
            return Json.obj("status", 0, "pesan", "QRCode lokasi tidak dikenal.");
        }
        if (blank(f.get("image")).isEmpty()) {
            return Json.obj("status", 0, "pesan", "Foto temuan belum ada.");
        }
        if (judul.isEmpty()) {
            return Json.obj("status", 0, "pesan", "Judul temuan belum diisi.");
        }
        int id = ((Number) Db.row("SELECT NEXT VALUE FOR k2_temuan_seq AS id").get("id")).intValue();
        String foto = "k2_temuan_" + id + ".jpg";
        Photos.save(foto, f.get("image"));
        Db.exec("INSERT INTO k2_temuan (idtemuan, idlokasi_k2, nip, tanggal, jam_input, judultemuan, penjelasan, namafototemuan, sts_tindaklanjut)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, '0')",
                id, l.get("idlokasi_k2"), nip, LocalDate.now().toString(), LocalTime.now().withNano(0).toString(),
                judul, blank(f.get("penjelasan")), foto);
        return Json.obj("status", 1, "pesan", "Temuan \"" + judul + "\" di " + l.get("nama_k2") + " sudah disimpan.");
    }

    /** The open findings of one location, oldest first. */
    static Object listTemuan(Map<String, String> f) throws Exception {
        List<Map<String, Object>> rows = Db.rows("SELECT idtemuan, idlokasi_k2, tanggal, jam_input, judultemuan, penjelasan, namafototemuan, sts_tindaklanjut"
                + " FROM k2_temuan WHERE idlokasi_k2 = ? AND sts_tindaklanjut = '0' ORDER BY idtemuan", f.get("idlokasi_k2"));
        if (rows.isEmpty()) {
            return Json.obj("status", "0", "pesan", "Tidak ada temuan terbuka di lokasi ini.");
        }
        return Json.obj("status", "1", "data", strings(rows));
    }

    /** Records a resolution of a finding (one finding may get several); the finding then leaves the open list. */
    static Object simpanPenyelesaian(Map<String, String> f) throws Exception {
        String nip = f.get("nip");
        String judul = blank(f.get("judulkegiatan"));
        Map<String, Object> t = Db.row("SELECT idtemuan FROM k2_temuan WHERE CAST(idtemuan AS VARCHAR) = ? AND idlokasi_k2 = ?",
                f.get("idtemuan"), f.get("idlokasi_k2"));
        if (!pegawai(nip)) {
            return Json.obj("status", 0, "pesan", "NIP " + nip + " tidak dikenal.");
        }
        if (t == null) {
            return Json.obj("status", 0, "pesan", "Temuan tidak ditemukan di lokasi ini.");
        }
        if (judul.isEmpty()) {
            return Json.obj("status", 0, "pesan", "Keterangan penyelesaian belum diisi.");
        }
        int id = ((Number) Db.row("SELECT NEXT VALUE FOR k2_penyelesaian_seq AS id").get("id")).intValue();
        Db.exec("INSERT INTO k2_penyelesaian (idcatatan, idtemuan, nip, tanggal, jam_input, judulkegiatan, kegiatan) VALUES (?, ?, ?, ?, ?, ?, ?)",
                id, t.get("idtemuan"), nip, LocalDate.now().toString(), LocalTime.now().withNano(0).toString(), judul, str(f.get("kegiatan")));
        Db.exec("UPDATE k2_temuan SET sts_tindaklanjut = '1' WHERE idtemuan = ?", t.get("idtemuan"));
        return Json.obj("status", 1, "pesan", "Penyelesaian temuan sudah disimpan.", "idcatatan", id);
    }

    static Object savePhotoPenyelesaian(Map<String, String> f) throws Exception {
        return savePhoto(f, "k2_penyelesaian", "k2_selesai_");
    }

    static Object simpanKegiatan(Map<String, String> f) throws Exception {
        String nip = f.get("nip");
        String jenis = str(f.get("jeniskegiatan"));
        String judul = blank(f.get("judulkegiatan"));
        Map<String, Object> l = Db.row("SELECT idlokasi_k2, id_kategori FROM k2_lokasi WHERE idlokasi_k2 = ?", f.get("idlokasi_k2"));
        if (!pegawai(nip)) {
            return Json.obj("status", 0, "pesan", "NIP " + nip + " tidak dikenal.");
        }
        if (l == null) {
            return Json.obj("status", 0, "pesan", "Lokasi K2 tidak dikenal.");
        }
        if (!jenis.equals("DAILY") && !jenis.equals("PERIODIK")) {
            return Json.obj("status", 0, "pesan", "Jenis kegiatan " + jenis + " tidak dikenal.");
        }
        if (judul.isEmpty() || blank(f.get("kegiatan")).isEmpty()) {
            return Json.obj("status", 0, "pesan", "Judul dan detail kegiatan harus diisi.");
        }
        int id = ((Number) Db.row("SELECT NEXT VALUE FOR k2_kegiatan_seq AS id").get("id")).intValue();
        Db.exec("INSERT INTO k2_kegiatan (idcatatan, nip, idlokasi_k2, id_kategori, kapan, jeniskegiatan, nokegiatan, judulkegiatan, kegiatan, tanggal, jam_input)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, nip, l.get("idlokasi_k2"), l.get("id_kategori"), str(f.get("kapan")), jenis, str(f.get("nokegiatan")),
                judul, str(f.get("kegiatan")), LocalDate.now().toString(), LocalTime.now().withNano(0).toString());
        return Json.obj("status", 1, "pesan", "Kegiatan " + jenis + " sudah dicatat.", "idcatatan", id);
    }

    static Object savePhotoKegiatan(Map<String, String> f) throws Exception {
        return savePhoto(f, "k2_kegiatan", "k2_kegiatan_");
    }

    /** Stores the photo of a saved record (table k2_kegiatan or k2_penyelesaian, both keyed by idcatatan). */
    private static Object savePhoto(Map<String, String> f, String table, String prefix) throws Exception {
        String id = f.get("id_catatan");
        if (Db.row("SELECT idcatatan FROM " + table + " WHERE CAST(idcatatan AS VARCHAR) = ?", id) == null) {
            return Json.obj("status", 0, "pesan", "Catatan " + id + " tidak ditemukan.");
        }
        if (blank(f.get("image")).isEmpty()) {
            return Json.obj("status", 0, "pesan", "Foto kosong, mohon unggah kembali.");
        }
        String foto = prefix + id + ".jpg";
        Photos.save(foto, f.get("image"));
        Db.exec("UPDATE " + table + " SET namafoto = ? WHERE CAST(idcatatan AS VARCHAR) = ?", foto, id);
        return Json.obj("status", 1, "pesan", "Foto sudah tersimpan, catatan sudah lengkap. Apakah anda mau input lagi?");
    }

    static Object listKegiatan(Map<String, String> f) throws Exception {
        List<Map<String, Object>> rows = Db.rows("SELECT g.idcatatan, l.nama_k2, k.nama_kategori, g.judulkegiatan, g.kegiatan,"
                + " CASE WHEN g.namafoto IS NULL THEN '0' ELSE '1' END AS adaphoto, g.tanggal, g.jam_input"
                + " FROM k2_kegiatan g JOIN k2_lokasi l ON l.idlokasi_k2 = g.idlokasi_k2 JOIN k2_kategori k ON k.id_kategori = g.id_kategori"
                + " WHERE g.nip = ? ORDER BY g.idcatatan DESC", f.get("nip"));
        if (rows.isEmpty()) {
            return Json.obj("status", "0");
        }
        return Json.obj("status", "1", "data", strings(rows));
    }
}
