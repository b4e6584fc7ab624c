// Stand-in for the CUKER part of the app's webservice: work orders by status, their areas and team,
// assigning team members to an area, moving a work order on, and the before/after documentation
// with its photos. Data: cuker.sql.
package webservice;

import java.util.List;
import java.util.Map;

public class CukerActions {

    public static void register(Map<String, Action> actions) {
        actions.put("listtiket_cuker", CukerActions::listTiket);
        actions.put("listdetail_tiketwo", CukerActions::detailTiket);
        actions.put("read_whowork", CukerActions::readWhoWork);
        actions.put("assign_tim_towork", CukerActions::assignTim);
        actions.put("remove_tim_fromarea", CukerActions::removeTim);
        actions.put("proses_wo", CukerActions::prosesWo);
        actions.put("simpan_dokumentasi_cuker", CukerActions::simpanDokumentasi);
        actions.put("read_dokumentasi", CukerActions::readDokumentasi);
    }

    // The work orders of nip whose status is the one asked for.
    static Object listTiket(Map<String, String> f) throws Exception {
        List<Map<String, Object>> data = Db.rows(
                "SELECT w.idwo, w.tglwo, w.statuswo, w.idjenis, j.namajenis, j.singkatan, w.id_tim"
                + " FROM ckr_wo w JOIN ckr_jenis j ON j.idjenis = w.idjenis"
                + " WHERE w.nip = ? AND w.statuswo = ? ORDER BY w.tglwo, w.idwo",
                f.get("nip"), f.get("status"));
        if (data.isEmpty()) return Json.obj("status", "0");
        return Json.obj("status", "1", "data", data);
    }

    // The wagon and areas of one work order, and the members of its team.
    static Object detailTiket(Map<String, String> f) throws Exception {
        Map<String, Object> wo = Db.row("SELECT wagon, id_tim FROM ckr_wo WHERE idwo = ?", f.get("tiketwo"));
        if (wo == null) return Json.obj("status", "0");
        return Json.obj("status", "1",
                "wagon", wo.get("wagon"),
                "datapengerjaan", Db.rows("SELECT idarea, namaarea, kategoriarea FROM ckr_area"
                        + " WHERE idwo = ? ORDER BY idarea", f.get("tiketwo")),
                "datatim", Db.rows("SELECT t.nip, p.nama FROM ckr_tim t JOIN pegawai p ON p.nip = t.nip"
                        + " WHERE t.id_tim = ? ORDER BY t.nip", wo.get("id_tim")));
    }

    // Who is assigned (and not removed) to one area of a work order.
    static Object readWhoWork(Map<String, String> f) throws Exception {
        List<Map<String, Object>> data = Db.rows(
                "SELECT CAST(n.idpenilaian AS VARCHAR) AS idpenilaian, n.nip, n.status, n.idarea, p.nama,"
                + " a.namaarea, n.nilai FROM ckr_penilaian n JOIN pegawai p ON p.nip = n.nip"
                + " JOIN ckr_area a ON a.idarea = n.idarea"
                + " WHERE n.idwo = ? AND n.idarea = ? AND n.status = '1' ORDER BY n.idpenilaian",
                f.get("tiketwo"), f.get("idarea"));
        if (data.isEmpty()) return Json.obj("status", "0");
        return Json.obj("status", "1", "datatimcukerpadaarea", data);
    }

    // Assigns a member to an area of the work order; refused for an area not of that work order or
    // a member already assigned there (so a resent request adds no second row).
    static synchronized Object assignTim(Map<String, String> f) throws Exception {
        if (Db.row("SELECT idarea FROM ckr_area WHERE idarea = ? AND idwo = ?", f.get("idarea"), f.get("tiketwo")) == null
                || Db.row("SELECT idpenilaian FROM ckr_penilaian WHERE idwo = ? AND idarea = ? AND nip = ? AND status = '1'",
                        f.get("tiketwo"), f.get("idarea"), f.get("nip")) != null) {
            return Json.obj("status", "0");
        }
        Db.exec("INSERT INTO ckr_penilaian (idwo, idarea, nip, status, nilai, nip_buat) VALUES (?, ?, ?, '1', '0', ?)",
                f.get("tiketwo"), f.get("idarea"), f.get("nip"), f.get("nip_buat"));
        return Json.obj("status", "1");
    }

    // Synchronized like the other writes, so a test can hold a removal back as a slow server would.
    static synchronized Object removeTim(Map<String, String> f) throws Exception {
        int n = Db.exec("UPDATE ckr_penilaian SET status = '0', nip_update = ? WHERE CAST(idpenilaian AS VARCHAR) = ? AND status = '1'",
                f.get("nip_update"), f.get("idpenilaian"));
        return Json.obj("status", n > 0 ? "1" : "0");
    }

    // Moves the work order to its next status: '1' to '2' (delegated), '2' to '3' (closed).
    static synchronized Object prosesWo(Map<String, String> f) throws Exception {
        Map<String, Object> wo = Db.row("SELECT statuswo FROM ckr_wo WHERE idwo = ?", f.get("tiketwo"));
        if (wo == null) return Json.obj("status", "0", "pesan", "Tiket WO " + f.get("tiketwo") + " tidak ditemukan.");
        String next = "1".equals(wo.get("statuswo")) ? "2" : "2".equals(wo.get("statuswo")) ? "3" : null;
        if (next == null) return Json.obj("status", "0", "pesan", "Tiket WO " + f.get("tiketwo") + " sudah ditutup.");
        Db.exec("UPDATE ckr_wo SET statuswo = ?, nip_update = ? WHERE idwo = ?", next, f.get("nip_update"), f.get("tiketwo"));
        return Json.obj("status", "1");
    }

    // Stores the photo and the note of a work order; tipeproses BEFORE is kept as jenis "0",
    // AFTER as jenis "1".
    static synchronized Object simpanDokumentasi(Map<String, String> f) throws Exception {
        String jenis = "BEFORE".equals(f.get("tipeproses")) ? "0" : "AFTER".equals(f.get("tipeproses")) ? "1" : null;
        String image = f.get("image");
        if (jenis == null || image == null || image.trim().isEmpty()
                || Db.row("SELECT idwo FROM ckr_wo WHERE idwo = ?", f.get("notiket")) == null) {
            return Json.obj("status", 0, "pesan", "Tiket, jenis dokumentasi atau photo tidak dikenali.");
        }
        int idfoto = ((Number) Db.row("SELECT COALESCE(MAX(idfoto), 0) + 1 AS n FROM ckr_dokumentasi").get("n")).intValue();
        String namafile = "cuker_" + idfoto + ".jpg";
        Photos.save(namafile, image);
        Db.exec("INSERT INTO ckr_dokumentasi (idfoto, idwo, jenis, keterangan, namafile, tglbuat, nip)"
                + " VALUES (?, ?, ?, ?, ?, LOCALTIMESTAMP, ?)",
                idfoto, f.get("notiket"), jenis, f.get("catatan"), namafile, f.get("nip"));
        return Json.obj("status", 1, "pesan", "Dokumentasi " + f.get("tipeproses") + " tiket " + f.get("notiket") + " tersimpan.");
    }

    static Object readDokumentasi(Map<String, String> f) throws Exception {
        List<Map<String, Object>> data = Db.rows(
                "SELECT CAST(idfoto AS VARCHAR) AS idfoto, idwo, keterangan, namafile,"
                + " FORMATDATETIME(tglbuat, 'yyyy-MM-dd HH:mm:ss') AS tglbuat, nip FROM ckr_dokumentasi"
                + " WHERE idwo = ? AND jenis = ? ORDER BY idfoto",
                f.get("notiket"), f.get("jenis"));
        if (data.isEmpty()) return Json.obj("status", "0");
        return Json.obj("status", "1", "datadokumen", data);
    }
}
