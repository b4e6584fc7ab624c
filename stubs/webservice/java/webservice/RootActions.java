// Stand-in for the app's webservice: the actions of the login screens (Masuk, CekPassword,
// Pendaftaran, PertanyaanSebelumTugas) and of the main menu (MainMenuActivity, InputHasilKerja,
// InputPenilaian).
package webservice;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RootActions {

    /** The IMEI the app sends from every phone; it stands for the user's registered phone. */
    private static final String PLACEHOLDER_IMEI = "0000000000000000000";
    private static final int MAX_DEVICES = 2;

    private RootActions() {
    }

    public static void register(Map<String, Action> actions) {
        actions.put("validasinip", RootActions::validasiNip);
        actions.put("validasiakun_baru", RootActions::validasiAkun);
        actions.put("pendaftaranakun", RootActions::pendaftaranAkun);
        actions.put("daftar_pertanyaan", RootActions::daftarPertanyaan);
        actions.put("simpan_jawaban", RootActions::simpanJawaban);
        actions.put("bacalokasi_qrcode_borongan", RootActions::bacaQrcodeBorongan);
        actions.put("bacaqrcode_ruangan_supervisi", RootActions::bacaQrcodeSupervisi);
        actions.put("jamberapa", form -> jam());
        actions.put("daftartugas", RootActions::daftarTugas);
        actions.put("simpanlaporan", RootActions::simpanLaporan);
        actions.put("daftartugas_penilaian", RootActions::daftarTugasPenilaian);
        actions.put("simpanpenilaian", RootActions::simpanPenilaian);
    }

    private static Map<String, Object> pegawai(String nip) throws Exception {
        return Db.row("SELECT * FROM pegawai WHERE nip = ?", nip);
    }

    private static Map<String, Object> jam() {
        LocalDateTime now = LocalDateTime.now();
        return Json.obj("tglrims", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                "jamrims", now.format(DateTimeFormatter.ofPattern("H:mm:ss")));
    }

    private static Object validasiNip(Map<String, String> form) throws Exception {
        if (Db.row("SELECT versi FROM versi_aplikasi WHERE versi = ?", form.get("versionName")) == null) {
            return Json.obj("versi", "beda");
        }
        Map<String, Object> p = pegawai(form.get("nip"));
        if (p == null) {
            return Json.obj("versi", "sama", "lanjut", "tidak");
        }
        if (p.get("password") == null) {
            return Json.obj("versi", "sama", "lanjut", "ya", "hasilcek", 2, "nama", p.get("nama"));
        }
        String imei = form.get("imei");
        List<String> imeis = new ArrayList<>();
        for (Map<String, Object> d : Db.rows("SELECT imei FROM perangkat WHERE nip = ?", p.get("nip"))) {
            imeis.add((String) d.get("imei"));
        }
        if (imeis.isEmpty() || !(imeis.contains(imei) || PLACEHOLDER_IMEI.equals(imei))) {
            return Json.obj("versi", "sama", "lanjut", "ya", "hasilcek", 4, "nama", p.get("nama"),
                    "imei", imei, "imeinya", String.join(",", imeis));
        }
        return Json.obj("versi", "sama", "lanjut", "ya", "hasilcek", 1, "nama", p.get("nama"),
                "fullmodul", p.get("fullmodul"));
    }

    private static Object validasiAkun(Map<String, String> form) throws Exception {
        Map<String, Object> p = pegawai(form.get("nip"));
        if (p == null || p.get("password") == null || !p.get("password").equals(form.get("password"))) {
            return Json.obj("data", "tidak");
        }
        boolean formDone = Db.row("SELECT id FROM jawaban WHERE nip = ? AND CAST(tglassesment AS DATE) = CURRENT_DATE",
                p.get("nip")) != null;
        Map<String, Object> reply = Json.obj("data", "ada");
        reply.putAll(jam());
        reply.put("nama", p.get("nama"));
        reply.put("jenispegawai", p.get("jenispegawai"));
        reply.put("sudah_isi_form_hr_ini", formDone ? "ya" : "belum");
        switch ((String) p.get("jenispegawai")) {
            case "otc":
                Map<String, Object> duty = OtcActions.dutyOf((String) p.get("nip"));
                reply.put("status", "1");
                for (String key : new String[] {"no_ka", "nama_ka", "tanggalka", "asal", "tujuan"}) {
                    reply.put(key, duty == null || duty.get(key) == null ? "" : String.valueOf(duty.get(key)));
                }
                reply.put("kd_jab", p.get("kd_jab"));
                break;
            case "k2":
            case "cuker":
                reply.put("tingkatuser", p.get("kd_jab"));
                break;
            default:
                break;
        }
        return reply;
    }

    private static Object pendaftaranAkun(Map<String, String> form) throws Exception {
        Map<String, Object> p = pegawai(form.get("nip"));
        String password = form.getOrDefault("password", "");
        String imei = form.getOrDefault("imei", "");
        if (p == null) {
            return daftar("gagal", "PENDAFTARAN GAGAL", "NIP tidak dikenal.");
        }
        if (password.length() < 6 || imei.isEmpty()) {
            return daftar("gagal", "PENDAFTARAN GAGAL", "Password minimal 6 karakter dan IMEI handphone harus ada.");
        }
        if (Db.row("SELECT id FROM perangkat WHERE nip = ? AND imei = ?", p.get("nip"), imei) == null) {
            if (Db.rows("SELECT id FROM perangkat WHERE nip = ?", p.get("nip")).size() >= MAX_DEVICES) {
                return daftar("gagal", "PENDAFTARAN GAGAL", "Maaf, NIP anda sudah terdaftar pada " + MAX_DEVICES + " device.");
            }
            Db.exec("INSERT INTO perangkat (nip, imei, tipe_hp, merk_hp) VALUES (?, ?, ?, ?)",
                    p.get("nip"), imei, form.get("tipe_hp"), form.get("merk_hp"));
        }
        Db.exec("UPDATE pegawai SET password = ? WHERE nip = ?", password, p.get("nip"));
        return daftar("sukses", "PENDAFTARAN BERHASIL", "Akun dan device anda sudah terdaftar, silahkan login dengan password baru anda.");
    }

    private static Object daftar(String hasil, String judul, String pesan) {
        return Json.obj("hasil", hasil, "pesan", pesan, "judulpesan", judul);
    }

    private static Object daftarPertanyaan(Map<String, String> form) throws Exception {
        if (pegawai(form.get("nip")) == null) {
            return Json.obj("status", false);
        }
        return Json.obj("status", true,
                "datapertanyaan", Db.rows("SELECT id, pertanyaan, nilai_ya, nilai_tdk FROM pertanyaan ORDER BY id"),
                "datajawaban", Db.rows("SELECT id, FORMATDATETIME(tglassesment, 'yyyy-MM-dd HH:mm:ss') AS tglassesment, nip,"
                        + " kodeassesment, nilaiassesment, totalnilai FROM jawaban WHERE nip = ? ORDER BY tglassesment DESC, id DESC",
                        form.get("nip")));
    }

    private static Object simpanJawaban(Map<String, String> form) throws Exception {
        if (pegawai(form.get("nip")) == null) {
            return Json.obj("status", false, "pesan", "NIP tidak dikenal.");
        }
        String kode = form.getOrDefault("kodeassesment", "");
        String nilai = form.getOrDefault("nilaiassesment", "");
        List<String> ids = parts(kode, "\\|");
        List<String> scores = parts(nilai, "\\|");
        int total = 0;
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> q = Db.row("SELECT nilai_ya FROM pertanyaan WHERE id = ?", ids.get(i));
            if (q == null || i >= scores.size() || !String.valueOf(q.get("nilai_ya")).equals(scores.get(i))) {
                return Json.obj("status", false, "pesan", "Jawaban tidak sesuai daftar pertanyaan.");
            }
            total += (Integer) q.get("nilai_ya");
        }
        Db.exec("INSERT INTO jawaban (tglassesment, nip, kodeassesment, nilaiassesment, totalnilai) VALUES (CURRENT_TIMESTAMP, ?, ?, ?, ?)",
                form.get("nip"), kode, nilai, total);
        return Json.obj("status", true, "pesan", "Jawaban anda sudah disimpan, total nilai " + total + ". Selamat bertugas!");
    }

    /** The non-empty pieces of a list like "|7|9" or "+7+12". */
    private static List<String> parts(String list, String separator) {
        List<String> parts = new ArrayList<>();
        for (String part : list.split(separator)) {
            if (!part.trim().isEmpty()) parts.add(part.trim());
        }
        return parts;
    }

    private static Map<String, Object> qrcode(String kode) throws Exception {
        return Db.row("SELECT q.id, q.id_daop, q.id_kode, q.idbor, q.idtempat, t.namatempat, t.keterangan, b.nama_borongan"
                + " FROM qrcode_borongan q JOIN tempat t ON t.idtempat = q.idtempat JOIN borongan b ON b.idbor = q.idbor"
                + " WHERE q.kode = ?", kode);
    }

    private static Object bacaQrcodeBorongan(Map<String, String> form) throws Exception {
        Map<String, Object> qr = qrcode(form.get("idborongan"));
        if (qr == null) {
            return Json.obj("status", 0, "hasil", "tidakada");
        }
        Map<String, Object> reply = Json.obj("status", 1, "hasil", "ada");
        reply.putAll(qr);
        return reply;
    }

    private static Object bacaQrcodeSupervisi(Map<String, String> form) throws Exception {
        Map<String, Object> qr = qrcode(form.get("kode_qrcode"));
        if (qr == null) {
            return Json.obj("status", 0, "hasil", "tidakdikenal");
        }
        if (Db.row("SELECT l.id FROM laporan l JOIN tugas t ON t.idtugas = l.idtugas WHERE t.idtempat = ?", qr.get("idtempat")) == null) {
            return Json.obj("status", 0, "hasil", "tidakada");
        }
        return Json.obj("status", 1, "hasil", "ada", "id_qrcode", qr.get("id"), "namatempat", qr.get("namatempat"),
                "keterangan", qr.get("keterangan"), "nama_borongan", qr.get("nama_borongan"));
    }

    /** The tasks of a place with how often each was reported done and rated, as text. */
    private static List<Map<String, Object>> tugas(Object idtempat) throws Exception {
        return Db.rows("SELECT CAST(t.idtugas AS VARCHAR) AS idtugas, t.idtempat, t.namatugas,"
                + " CAST((SELECT COUNT(*) FROM laporan l WHERE l.idtugas = t.idtugas) AS VARCHAR) AS totdikerjakan,"
                + " CAST((SELECT COUNT(*) FROM penilaian n WHERE n.idtugas = t.idtugas) AS VARCHAR) AS totdinilai"
                + " FROM tugas t WHERE t.idtempat = ? ORDER BY t.idtugas", idtempat);
    }

    private static Object daftarTugas(Map<String, String> form) throws Exception {
        return tugas(form.get("idtempat"));
    }

    private static Object simpanLaporan(Map<String, String> form) throws Exception {
        Map<String, Object> qr = Db.row("SELECT idtempat FROM qrcode_borongan WHERE CAST(id AS VARCHAR) = ?", form.get("id_qrcode"));
        List<String> ids = parts(form.getOrDefault("collectionid", ""), "\\+");
        String ket = form.getOrDefault("ket", "").trim();
        if (pegawai(form.get("nip_petugas")) == null || qr == null) {
            return Json.obj("status", 0, "pesan", "NIP atau QRCode tidak dikenal.");
        }
        if (ids.isEmpty() || ket.isEmpty()) {
            return Json.obj("status", 0, "pesan", "Mohon pilih pekerjaan dan isi uraian pekerjaan.");
        }
        for (String id : ids) {
            if (Db.row("SELECT idtugas FROM tugas WHERE CAST(idtugas AS VARCHAR) = ? AND idtempat = ?", id, qr.get("idtempat")) == null) {
                return Json.obj("status", 0, "pesan", "Pekerjaan " + id + " bukan milik lokasi ini.");
            }
        }
        for (String id : ids) {
            Db.exec("INSERT INTO laporan (idtugas, nip_petugas, id_qrcode, ket, tgllaporan) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)",
                    Integer.valueOf(id), form.get("nip_petugas"), Integer.valueOf(form.get("id_qrcode")), ket);
        }
        return Json.obj("status", 1, "pesan", "Laporan " + ids.size() + " pekerjaan sudah disimpan.");
    }

    private static Object daftarTugasPenilaian(Map<String, String> form) throws Exception {
        Map<String, Object> qr = qrcode(form.get("kode_qrcode"));
        if (qr == null) {
            return Json.obj("status", "0", "pesan", "QRCode tidak dikenal.");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> t : tugas(qr.get("idtempat"))) {
            data.add(Json.obj("idtugas", t.get("idtugas"), "namatugas", t.get("namatugas"), "totdikerjakan", t.get("totdikerjakan")));
        }
        if (data.isEmpty()) {
            return Json.obj("status", "0", "pesan", "Belum ada pekerjaan pada lokasi ini.");
        }
        return Json.obj("status", "1", "data", data);
    }

    private static Object simpanPenilaian(Map<String, String> form) throws Exception {
        Map<String, Object> p = pegawai(form.get("nip"));
        Map<String, Object> qr = qrcode(form.get("kode_qrcode"));
        if (p == null || !"2".equals(p.get("kd_jab"))) {
            return Json.obj("status", 0, "pesan", "Maaf, penilaian hanya untuk supervisor.");
        }
        if (qr == null || Db.row("SELECT idtugas FROM tugas WHERE CAST(idtugas AS VARCHAR) = ? AND idtempat = ?",
                form.get("idtugas"), qr.get("idtempat")) == null) {
            return Json.obj("status", 0, "pesan", "Pekerjaan tidak ditemukan pada lokasi ini.");
        }
        int nilai;
        try {
            nilai = Integer.parseInt(form.getOrDefault("nilai", "").trim());
        } catch (NumberFormatException e) {
            nilai = -1;
        }
        if (nilai < 0 || nilai > 100) {
            return Json.obj("status", 0, "pesan", "Nilai harus angka 0 sampai 100.");
        }
        Db.exec("INSERT INTO penilaian (idtugas, nip, kode_qrcode, nilai, ket, tglnilai) VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                Integer.valueOf(form.get("idtugas")), p.get("nip"), form.get("kode_qrcode"), nilai, form.getOrDefault("ket", ""));
        return Json.obj("status", 1, "pesan", "Penilaian anda sudah disimpan.");
    }
}
