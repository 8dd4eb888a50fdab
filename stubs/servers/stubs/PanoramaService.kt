// Stand-in for the company's panorama web service (the app names it under several …example hosts and
// checks the connection with GET https://www.baidu.com/): every path the app calls, with real state —
// users with passwords, tokens, each user's projects and their scenes, uploaded images served back.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class PanoramaService(port: Int = 0) : StubServer(port) {
    class Project(val id: Int, var name: String, var trade: String, var tags: String,
                  var pro: String, var city: String, var area: String, val addtime: String) {
        val scenes = mutableListOf<Map<String, Any?>>()
        var cover: String? = null
    }

    class User(val name: String, val password: String, val nickname: String) {
        val projects = mutableListOf<Project>()
        var temps = JsonArray()
    }

    val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    val files = mutableMapOf<String, ByteArray>()
    private var nextId = 100

    init {
        users["demo"] = User("demo", "demo123", "演示员工").apply {
            projects += project("阳光花园 3号楼 装修", "住宅装修", "现代简约,三居室", "浙江省", "杭州市", "西湖区")
            projects += project("滨江写字楼 12层", "办公装修", "工装,开放式", "上海市", "上海市", "浦东新区")
        }
        files["avatar.jpg"] = jpeg(96, 96, 0xFFB300)
        files["cover.jpg"] = jpeg(240, 160, 0x8D6E63)
    }

    @Synchronized
    private fun project(name: String, trade: String, tags: String, pro: String, city: String, area: String) =
            Project(++nextId, name, trade, tags, pro, city, area, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()))

    /* The config script the app reads the company name from. */
    private val config = "var CONFIG = {\"API_URL\": \"/api\", \"COMPANY_NAME\": \"速装装饰工程有限公司\", \"VERSION\": \"2.1\"};"

    private val cates = listOf(mapOf("cate_id" to 1, "fk_user_id" to 0, "name" to "全景作品", "pano_num" to 2),
            mapOf("cate_id" to 2, "fk_user_id" to 0, "name" to "样板间", "pano_num" to 0))
    private val styles = listOf(mapOf("id" to 1, "name" to "现代简约", "created" to "2019-08-01", "sort" to 1),
            mapOf("id" to 2, "name" to "新中式", "created" to "2019-08-01", "sort" to 2))
    private val industries = listOf(mapOf("tagid" to 11, "type" to 0, "tagname" to "住宅装修", "sort" to 1),
            mapOf("tagid" to 12, "type" to 0, "tagname" to "办公装修", "sort" to 2),
            mapOf("tagid" to 13, "type" to 0, "tagname" to "商铺装修", "sort" to 3))
    /* A tag names its parent's value and text: 书房 sits under 客厅, the others at the top. */
    private val systemTags = listOf("客厅", "卧室", "厨房", "卫生间", "阳台", "书房").mapIndexed { i, text ->
        val parent = text == "书房"
        linkedMapOf("id" to 21 + i, "text" to text, "value" to "tag${21 + i}", "parentid" to (if (parent) 21 else 0),
                "parentvalue" to (if (parent) "tag21" else null), "parenttext" to (if (parent) "客厅" else null), "childtags" to null)
    }

    private fun base(exchange: HttpExchange) = "http://" + exchange.requestHeaders.getFirst("Host")

    private fun query(exchange: HttpExchange) = form(exchange.requestURI.rawQuery ?: "")

    private fun form(text: String) = text.split("&").filter { "=" in it }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun parse(bytes: ByteArray) = JsonParser.parseString(String(bytes, Charsets.UTF_8))

    private fun result(code: Int, msg: String, data: Any? = null) = mapOf("code" to code, "msg" to msg, "data" to data)

    private fun item(p: Project, base: String) = mapOf("pano_id" to p.id, "pano_name" to p.name,
            "full_icon_src" to (p.cover ?: "$base/files/cover.jpg"), "addtime" to p.addtime, "tag_id" to p.tags,
            "trade" to p.trade, "pro" to p.pro, "city" to p.city, "area" to p.area, "scene_count" to p.scenes.size)

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        when {
            // The connection check gets this short fixed page here instead of the search site's
            // real home page.
            path == "/" -> send(exchange, 200, "text/html", "<html><body>ok</body></html>".toByteArray())
            path == "/common/js/config" -> send(exchange, 200, "application/javascript", config.toByteArray())
            path.startsWith("/files/") -> jpegOr404(exchange, files[path.removePrefix("/files/")])
            path == "/api/user/apps/login" && method == "POST" -> {
                val f = form(String(body(exchange), Charsets.UTF_8))
                val user = users[f["username"]]
                if (user == null || user.password != f["password"]) json(exchange, result(400101, "账号或密码错误"))
                else {
                    val token = UUID.randomUUID().toString()
                    synchronized(tokens) { tokens[token] = user }
                    json(exchange, result(100, "登录成功", mapOf("access_token" to token,
                            "avatar" to "${base(exchange)}/files/avatar.jpg", "nickname" to user.nickname)))
                }
            }
            path.startsWith("/api/") -> {
                val user = synchronized(tokens) { tokens[query(exchange)["token"]] }
                if (user == null) json(exchange, result(401, "token 无效或已过期"), 401)
                else synchronized(user) { api(exchange, user, method, path) }
            }
            else -> jpegOr404(exchange, null)
        }
    }

    private fun api(exchange: HttpExchange, user: User, method: String, path: String) {
        val id = Regex("\\d+").findAll(path).lastOrNull()?.value?.toInt()
        val project = user.projects.find { it.id == (query(exchange)["pan_id"]?.toInt() ?: id) }
        when {
            path == "/api/zaigou/decorationstyles" -> json(exchange, result(100, "ok", styles))
            path == "/api/user/panocates" -> json(exchange, result(100, "ok", cates))
            path == "/api/user/hottags/0" -> json(exchange, result(100, "ok", industries))
            /* The demo user has made no tags of his own. */
            path == "/api/user/tags" -> json(exchange, result(100, "ok", mapOf("systemtag" to systemTags, "customizetag" to listOf<Any>())))
            path.matches(Regex("/api/user/panos/\\d+/\\d+")) && method == "GET" -> {
                val list = user.projects.sortedByDescending { it.id }.map { item(it, base(exchange)) }
                json(exchange, result(100, "ok", mapOf("list" to list, "count" to list.size)))
            }
            path.matches(Regex("/api/user/panos/\\d+")) && method == "DELETE" ->
                if (project == null) json(exchange, result(400404, "项目不存在"))
                else { user.projects.remove(project); json(exchange, result(100, "删除成功")) }
            path.matches(Regex("/api/user/panos/\\d+/checkstatus")) ->
                if (project == null || project.scenes.isEmpty()) json(exchange, result(400404, "项目不存在或没有场景"))
                else json(exchange, result(100, "ok", mapOf("pano_id" to project.id, "scene_count" to project.scenes.size)))
            path == "/api/zaigou/user/projects" && method == "POST" -> {
                val o = parse(body(exchange)).asJsonObject
                val name = o["project_name"].asString
                if (name.isEmpty() || user.projects.any { it.name == name }) json(exchange, result(400400, "项目名已经存在"))
                else {
                    val p = project(name, o["trade"].asString, o["tag_id"].asString, o["province"].asString,
                            o["city"].asString, o["area"].asString)
                    user.projects += p
                    json(exchange, result(100, "ok", p.id))
                }
            }
            path == "/api/common/file/user/image/upload" && method == "POST" -> {
                val image = filePart(exchange)
                if (image == null) json(exchange, result(400, "没有文件"))
                else {
                    val name = UUID.randomUUID().toString().take(8) + ".jpg"
                    files[name] = image
                    json(exchange, result(100, "ok", listOf(mapOf("url" to "/files/$name", "fullurl" to "${base(exchange)}/files/$name",
                            "thumburl" to "/files/$name", "fullthumburl" to "${base(exchange)}/files/$name"))))
                }
            }
            path == "/api/user/batchuploadpanotemps" && method == "POST" -> {
                val temps = parse(body(exchange)).asJsonArray
                if (temps.size() == 0 || temps.any { !it.asJsonObject.has("pic_url") }) json(exchange, result(400, "图片信息不完整"))
                else { user.temps.addAll(temps); json(exchange, result(100, "已添加 ${temps.size()} 张图片")) }
            }
            path == "/api/user/panos" && method == "POST" -> release(exchange, user)
            (path.startsWith("/api/editor/batchuploadscenes/") || path == "/api/common/spider/pano/scene_list") && method == "POST" -> {
                val scenes = parse(body(exchange)).asJsonArray
                if (project == null) json(exchange, result(400404, "项目不存在"))
                else {
                    scenes.forEach { s -> project.scenes += mapOf("scene_name" to s.asJsonObject["scene_name"].asString, "pic_url" to s.asJsonObject["pic_url"].asString) }
                    json(exchange, result(100, "已添加 ${scenes.size()} 个场景"))
                }
            }
            else -> json(exchange, result(404, "没有这个接口"), 404)
        }
    }

    /* Publishes the images sent to batchuploadpanotemps as a project: a form (UploadFragment) or JSON (MainActivity). */
    private fun release(exchange: HttpExchange, user: User) {
        val bytes = body(exchange)
        val f: Map<String, String> = if (exchange.requestHeaders.getFirst("Content-Type")?.contains("json") == true)
            parse(bytes).asJsonObject.entrySet().associate { it.key to it.value.asString }
        else form(String(bytes, Charsets.UTF_8))
        val name = f["pano_name"] ?: ""
        if (name.isEmpty() || f["pro"].isNullOrEmpty() || f["city"].isNullOrEmpty() || f["area"].isNullOrEmpty() || user.temps.size() == 0) {
            json(exchange, result(400, "发布信息不完整或没有图片"))
            return
        }
        val existing = user.projects.find { it.id == f["project_id"]?.toIntOrNull() }
        if (existing == null && user.projects.any { it.name == name }) {
            json(exchange, result(400400, "项目名已经存在"))
            return
        }
        val p = existing
                ?: project(name, f["trade"] ?: "", f["tag_id"] ?: "", f["pro"]!!, f["city"]!!, f["area"]!!).also { user.projects += it }
        user.temps.forEach { t ->
            val o = t.asJsonObject
            p.scenes += mapOf("scene_name" to (o["title"]?.asString ?: ""), "pic_url" to o["pic_url"].asString)
            if (p.cover == null) p.cover = base(exchange) + o["thumb_image_url"].asString
        }
        user.temps = JsonArray()
        json(exchange, result(100, "发布成功", p.id))
    }

    /* The bytes of the multipart request's file part. */
    private fun filePart(exchange: HttpExchange): ByteArray? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"') ?: return null
        val text = String(body(exchange), Charsets.ISO_8859_1)
        return text.split("--$boundary").firstOrNull { "filename=" in it.substringBefore("\r\n\r\n") }
                ?.let { it.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1) }
                ?.takeIf { it.isNotEmpty() }
    }
}
